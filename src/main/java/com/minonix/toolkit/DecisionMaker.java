/*
 * Loads a decision tree from a JSON asset once in the constructor and answers decide calls by
 * walking it against a map of named state values. Each node has a type and a value. A leaf's value
 * is the answer; any other node's value is an array of child nodes, each guarded by an attribute
 * name, type and expected value. traverse descends into the first child whose expected value
 * equals the state's value, and returns null when none matches.
 */
package com.minonix.toolkit;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionMaker {

    private static final String TAG = DecisionMaker.class.getSimpleName();

    private JSONObject tree;

    /**
     * Any read or parse failure is printed and leaves tree null, so later decide calls throw.
     * Lines are joined without separators.
     */
    public DecisionMaker(Context context, String assetFileName) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(assetFileName));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line="";
        String result="";
        try {
            while((line = bufReader.readLine()) != null)
                result += line;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            tree = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * the result value must be base int single key string/integer/float/boolean type.
     */
    public Object decide(Map<String, Object> state) {
        if (null == tree) {
            throw new RuntimeException("the tree is not initialized.");
        }
        return traverse(state, tree);
    }

    private Object traverse(Map<String, Object> state, JSONObject tree) {
        try {
            if ("leaf".equalsIgnoreCase(tree.getString("type"))) {
                return tree.get("value");
            }

            JSONArray subNodes = tree.getJSONArray("value");
            if (null == subNodes || 0 == subNodes.length()) {
                throw new RuntimeException("the sub node cannot be empty!");
            }
            for (int i = 0; i < subNodes.length(); i++) {
                Object node = subNodes.get(i);

                Object targetValue = null;
                if (!(node instanceof JSONObject)) {
                    throw new RuntimeException("the node should be a jsonObject. " + node);
                }

                // A name missing from state is compared using its type's default (false, "", 0 or
                // 0.0f), so a boolean child expecting true is skipped when the key is absent.
                String valueName = (String) ((JSONObject)node).get("attribute_name");

                if (state.containsKey(valueName)) {
                    targetValue = state.get(valueName);
                }  else {
                    String attributeType = ((JSONObject)node).getString("attribute_type");
                    if ("boolean".equalsIgnoreCase(attributeType)) {
                        targetValue = false;
                    } else if ("string".equalsIgnoreCase(attributeType)) {
                        targetValue = "";
                    } else if ("integer".equalsIgnoreCase(attributeType)) {
                        targetValue = 0;
                    } else if ("float".equalsIgnoreCase(attributeType)) {
                        targetValue = 0.0f;
                    } else {
                        throw new RuntimeException("cannot recognize the attribute value type : " + attributeType);
                    }
                }
                // JSON reads a decimal as a Double, so a Float is compared by its decimal text.
                if (targetValue instanceof Float) {
                    targetValue = Double.valueOf(targetValue.toString());
                }
                // equals needs matching types as well as values: an Integer 3 in state matches a
                // JSON 3, but a Long 3 does not.
                if (targetValue.equals(((JSONObject) node).get("attribute_value"))) {
                    // The matching child is itself a tree node, so its own type and value decide
                    // whether it answers or branches further; siblings after it are never checked.
                    return traverse(state, (JSONObject) node);
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as from a node without a type, is printed and becomes a null
            // result rather than a thrown exception.
            e.printStackTrace();
        }
        return null;
    }
}
