/*
 * Evaluates a JSON decision tree against a map of named values and returns the value of the leaf
 * it reaches. Either constructor reads the whole tree text, from a file path or an asset, and
 * getTree parses it into the tree field; decide then walks the tree from the root. Each branch
 * node lists child objects that carry an attribute name, type and expected value, and traverse
 * descends into the first child whose expected value equals the state's value.
 */
package com.minonix.toolkit.decision;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionMaker {
    /**
     * Stays null when reading or parsing fails, and decide then throws.
     */
    private JSONObject tree;

    /**
     * 从文件读取决策树
     */
    public DecisionMaker(String filePath) {
        File mapFile = new File(filePath);
        // A missing path throws here, whereas an open failure below only logs and returns with
        // tree unset.
        if (!mapFile.exists()) {
            throw new RuntimeException("the file is not exist.");
        }
        FileReader mapFileReader = null;
        try {
            mapFileReader = new FileReader(mapFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        getTree(mapFileReader);
    }

    /**
     * 从assets文件中读取决策树
     */
    public DecisionMaker(Context context, String assetFileName) {
        InputStreamReader mapFileReader = null;
        try {
            mapFileReader = new InputStreamReader(context.getResources().getAssets().open(assetFileName));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        getTree(mapFileReader);
    }

    private void getTree(InputStreamReader mapFileReader) {
        BufferedReader bufferedReader;
        bufferedReader = new BufferedReader(mapFileReader);
        String result = "";
        try {
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                // Lines are joined without newlines; JSON treats a line break between tokens as
                // whitespace, so the joined text parses the same way.
                result += temp;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                mapFileReader.close();
                bufferedReader.close();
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
     * 要注意，处理树只处理boolean，string，integer，float型数据
     */
    public Object decide(Map<String, Object> state) {
        if (tree == null) {
            throw new RuntimeException("the tree is not initialized.");
        }
        return traverse(state, tree);
    }

    private Object traverse(Map<String, Object> state, JSONObject subTree) {
        try {
            // A node whose type is "leaf", in any letter case, ends the walk with its value; any
            // other type is treated as a branch whose value must be a non-empty array.
            if ("leaf".equalsIgnoreCase(subTree.getString("type"))) {
                return subTree.get("value");
            } else {
                JSONArray node = subTree.getJSONArray("value");
                if (node == null || node.length() == 0) {
                    throw new RuntimeException("the sub node cannot be empty!");
                } else {
                    for (int i = 0; i < node.length(); i++) {
                        Object temp = node.get(i);
                        if (!(temp instanceof JSONObject)) {
                            throw new RuntimeException("the node should be a jsonObject. " + temp);
                        }
                        Object targetValue;
                        String nodeName = (String) ((JSONObject) temp).get("attribute_name");
                        // A name missing from state falls back to a default for its type, so a
                        // missing boolean attribute matches a child whose attribute_value is
                        // false.
                        if (state.containsKey(nodeName)) {
                            //有这个数据
                            targetValue = state.get(nodeName);
                        } else {
                            //没有这个数据，按类型取默认值
                            String nodeType = ((JSONObject) temp).getString("attribute_type");
                            if ("boolean".equalsIgnoreCase(nodeType)) {
                                //新建一个false
                                targetValue = false;
                            } else if ("string".equalsIgnoreCase(nodeType)) {
                                //新建一个空字符串
                                targetValue = "";
                            } else if ("integer".equalsIgnoreCase(nodeType)) {
                                //新建一个0
                                targetValue = 0;
                            } else if ("float".equalsIgnoreCase(nodeType)) {
                                targetValue = 0f;
                            } else {
                                throw new RuntimeException("cannot recognize the attribute value type : " + nodeType);
                            }
                        }
                        // JSON reads a decimal as a Double, so a Float is compared by its decimal
                        // text.
                        if (targetValue instanceof Float) {
                            targetValue = Double.valueOf(targetValue.toString());
                        }
                        // Matching uses equals, so the boxed type of the state value must match
                        // what JSON parsing produced: Integer 3 matches 3, but a String "3" does
                        // not, while Float 0.5f becomes Double 0.5 and matches 0.5.
                        if (targetValue.equals(((JSONObject) temp).get("attribute_value"))) {
                            // The matched child itself is walked next, so it must also carry type
                            // and value keys.
                            return traverse(state, ((JSONObject) temp));
                        }
                    }
                    // If no child matches, the result is null; when several match, the first one
                    // in array order wins.
                    return null;
                }
            }
        } catch (JSONException e) {
            // Missing keys or values of the wrong JSON type are logged and also give null instead
            // of an exception.
            e.printStackTrace();
        }
        return null;
    }

}
