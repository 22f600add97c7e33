package com.minonix.asr;

oneway interface IGrammarResultListener {
    void onGrammarResult(String words);
}
