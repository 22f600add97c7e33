/*
 * Stores and reads typed key/value rows in two content provider tables, GlobalConfig and
 * GlobalStatus, and fetches whole files through provider calls. Every value is stored as a string
 * along with a type name. A read queries rows by key prefix and picks one of the bare key,
 * key.<env> or key.dev rows. It then parses the string by its type and returns the result only if
 * it is an instance of the requested class, otherwise the default. A write infers the type from
 * the Java value, deletes the row on null, and updates or inserts the row for the exact key. The
 * getConfig and getStatus families differ only in which table URI they pass.
 */
package com.minonix.configure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minonix.configure.interfaces.BuildConfig;
import com.minonix.rml.RMLObject;
import com.minonix.util.OSDebug;

/**
 * 配置中心操作类，有关配置中心的操作尽量全部体现在这里，外部Service应尽量减少直接操作ContentProvider
 */
public class Configure {

    /**
     * 附加的string字段，配置value的类型。目前支持string、byte、int、long、boolean、double和float
     */
    private static final String COLUMN_TYPE = "type";
    /**
     * Only exact matches on this column are written, but reads match it by prefix.
     */
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    /**
     * 支持的value类型
     */
    private static final String VALUE_TYPE_INT = "int";
    private static final String VALUE_TYPE_LONG = "long";
    private static final String VALUE_TYPE_DOUBLE = "double";
    private static final String VALUE_TYPE_FLOAT = "float";
    private static final String VALUE_TYPE_BOOLEAN = "boolean";
    private static final String VALUE_TYPE_STRING = "string";
    private static final String VALUE_TYPE_BYTES = "bytes";

    /**
     * Authority shared by both table URIs and by the bare URI used for file calls.
     */
    public static final String CONFIGURE_CENTER_AUTHORITY = "com.minonix.configure.provider";
    /**
     * Method name and result key used by getRml; the pair after it is used by getPlainFile.
     */
    public static final String METHOD_GET_RML = "get-rml";
    public static final String KEY_RML = "rml";
    public static final String METHOD_GET_PLAIN = "get-plain";
    public static final String KEY_PLAIN = "plain";

    /**
     * 配置表content providerr的uri，由于表名有大小写敏感，因此此处的uri是区分大小写的
     */
    private static Uri mGlobalConfigUri = Uri.parse("content://" + CONFIGURE_CENTER_AUTHORITY + "/" + "GlobalConfig");
    private static Uri mGlobalStatusUri = Uri.parse("content://" + CONFIGURE_CENTER_AUTHORITY + "/" + "GlobalStatus");
    /**
     * No table path: this URI only addresses the provider for ContentResolver.call.
     */
    private static Uri mFileUri = Uri.parse("content://" + CONFIGURE_CENTER_AUTHORITY);

    /**
     * 数据库中的认都为string类型，因此此方法将字符串转换为正确的类型，参数不存在、null或者类型不匹配都往默认值的方向走，
     *
     * @param context      上下文信息
     * @param key          查询时使用的key,注意大小写
     * @param classType    类型Class
     * @param defaultValue 默认值（string类型需要传入字符串值）
     * @param targetUri    目标uri（只可以为config 或者 global的uri）
     * @param <T>          泛型类型
     * @return 正确的类型，参数不存在、null或者类型不匹配直接返回默认值
     */
    private static <T> T getConfigureWithClass(Context context, String key, Class<T> classType, T defaultValue, Uri targetUri) {
        Object obj = getConfigureInner(context, targetUri, key);
        // isInstance makes the requested class decide. For example, a row typed "long" with value
        // "5" yields a Long, so getConfigInt returns its default instead of 5; Object.class
        // accepts any non-null result.
        if (null != obj && classType.isInstance(obj)) {
            return classType.cast(obj);
        }
        return defaultValue;
    }

    private static Object getConfigureInner(Context context, Uri targetUri, String key) {
        try {
            Object result = null;
            // The LIKE pattern "key%" also matches longer keys, such as key.test or keyX; the loop
            // below keeps only the three exact forms.
            Cursor cursor = context.getContentResolver().query(targetUri, null, COLUMN_KEY + " like ?", new String[]{key + "%"}, null);
            if (cursor == null) {
                OSDebug.error("Configure", "cannot find configure for uri:" + targetUri + " and key:" + key);
                return result;
            }

            // The build's environment ("test" here), so the first choice is the key with ".test"
            // appended.
            String env = BuildConfig.ENVIRONMENT;
            if (TextUtils.isEmpty(env)) {
                // With no environment configured, "dev" is used, so the first branch below then
                // matches key.dev.
                env = "dev";
            }

            String envType = null;
            String normalType = null;
            String devType = null;

            String envValue = null;
            String normalValue = null;
            String devValue = null;
            // If the provider returns duplicate keys, the last matching row wins because each
            // branch overwrites its variables.
            while (cursor.moveToNext()) {
                int keyIndex = cursor.getColumnIndex(COLUMN_KEY);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int valueIndex = cursor.getColumnIndex(COLUMN_VALUE);

                String tmpKey = cursor.getString(keyIndex);
                String tmpType = cursor.getString(typeIndex);
                String tmpValueString = cursor.getString(valueIndex);
                OSDebug.debug("Configure", "cursor is: " + cursor.toString());
                OSDebug.debug("Configure", "tmpKey:" + tmpKey + ", tmpType:" + tmpType + ", tmpValueString:" + tmpValueString);
                if (TextUtils.equals(tmpKey, key + "." + env)) {
                    envType = tmpType;
                    envValue = tmpValueString;
                } else if (TextUtils.equals(tmpKey, key)) {
                    normalType = tmpType;
                    normalValue = tmpValueString;
                } else if (TextUtils.equals(tmpKey, key + "." + "dev")) {
                    devType = tmpType;
                    devValue = tmpValueString;
                }
            }
            cursor.close();

            OSDebug.debug("Configure", "envType:" + envType + ", envValue:" + envValue);
            OSDebug.debug("Configure", "devType:" + devType + ", devValue:" + devValue);
            OSDebug.debug("Configure", "normalType:" + normalType + ", normalValue:" + normalValue);


            String type;
            String valueString;
            // Priority is key.<env>, then key.dev, then the bare key. A suffixed row is chosen
            // only when its type column is non-empty, so an untyped key.test row falls through to
            // key.dev or to the bare key.
            if (!TextUtils.isEmpty(envType)) {
                type = envType;
                valueString = envValue;
            } else if (!TextUtils.isEmpty(devType)) {
                type = devType;
                valueString = devValue;
            } else {
                type = normalType;
                valueString = normalValue;
            }

            // With no type on the chosen row, the raw string is returned as is; it is null when no
            // row matched at all.
            if (TextUtils.isEmpty(type)) {
                return valueString;
            }
            switch (type) {
                case VALUE_TYPE_STRING:
                    result = valueString;
                    break;
                case VALUE_TYPE_BOOLEAN:
                    // parseBoolean gives true only for "true" in any case; every other string,
                    // including null, gives false.
                    result = Boolean.parseBoolean(valueString);
                    break;
                case VALUE_TYPE_INT:
                    result = Integer.parseInt(valueString);
                    break;
                case VALUE_TYPE_LONG:
                    result = Long.parseLong(valueString);
                    break;
                case VALUE_TYPE_DOUBLE:
                    result = Double.parseDouble(valueString);
                    break;
                case VALUE_TYPE_FLOAT:
                    result = Float.parseFloat(valueString);
                    break;
                case VALUE_TYPE_BYTES:
                    result = parseBytes(valueString);
                    break;
                // An unknown type name leaves result null, so the caller's default is used.
                default:
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static byte[] parseBytes(String valueString) {
        if (TextUtils.isEmpty(valueString)) {
            return null;
        }
        // split drops trailing empty strings, so "1,2," gives two bytes and "," gives none, which
        // returns null below.
        String[] bytesStrings = valueString.split(",");
        if (bytesStrings.length == 0) {
            return null;
        }
        byte[] result = new byte[bytesStrings.length];
        for (int i = 0; i < result.length; i++) {
            String byteString = bytesStrings[i].trim();
            // An empty slot between commas, as in "1,,2", becomes 0.
            if (TextUtils.isEmpty(byteString)) {
                result[i] = 0;
                continue;
            }
            try {
                if (byteString.startsWith("0x") || byteString.startsWith("0X")) {
                    // For example, "0x1F" becomes 31. Values above 0xFF are cut to their low 8
                    // bits by the cast, and a bare "0x" throws and becomes 0.
                    result[i] = (byte) Integer.parseInt(byteString.substring(2), 16);
                    continue;
                }
                // A single quoted character such as 'A' becomes its char code truncated to a byte,
                // here 65.
                if (byteString.length() == 3 && byteString.charAt(0) == '\'' && byteString.charAt(2) == '\'') {
                    result[i] = (byte) byteString.charAt(1);
                    continue;
                }
                // Decimal text is cast the same way; "200" becomes -56.
                result[i] = (byte) Integer.parseInt(byteString);
            } catch (Exception e) {
                e.printStackTrace();
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * 设置配置
     *
     * @param context
     * @param key     配置的key ，请注意大小写
     * @param value   配置的value，目前支持string，int，long，boolean，double和float
     * @return 如果设置成功（指修改去成功，表单里面是否存在都返回true）返回true，否则返回false
     */
    public static boolean setConfig(Context context, String key, Object value) {
        return setConfigureInner(context, mGlobalConfigUri, key, value);
    }

    /**
     * 设置状态
     *
     * @param context
     * @param key     状态的key ，请注意大小写
     * @param value   配置的value，目前支持string，integer，long，boolean，double和float
     * @return 如果设置成功（指修改去成功，表单里面是否存在都返回true）返回true，否则返回false
     */
    public static boolean setStatus(Context context, String key, Object value) {
        return setConfigureInner(context, mGlobalStatusUri, key, value);
    }

    private static boolean setConfigureInner(Context context, Uri targetUri, String key, Object value) {
        // Deletes only the exact key, not key.<env> or key.dev rows, and reports success only when
        // at least one row was removed.
        if (null == value) {//如果是null，直接删除
            int result = context.getContentResolver().delete(targetUri, COLUMN_KEY + "=?", new String[]{key});
            return result > 0;
        }
        String type = null;
        String valueString = null;
        // Only these six boxed types are accepted; any other value, such as byte[], leaves type
        // null and makes the method return false.
        if (value instanceof String) {
            type = VALUE_TYPE_STRING;
            valueString = (String) value;
        } else if (value instanceof Boolean) {
            type = VALUE_TYPE_BOOLEAN;
            valueString = value.toString();
        } else if (value instanceof Integer) {
            type = VALUE_TYPE_INT;
            valueString = value.toString();
        } else if (value instanceof Long) {
            type = VALUE_TYPE_LONG;
            valueString = value.toString();
        } else if (value instanceof Double) {
            type = VALUE_TYPE_DOUBLE;
            valueString = value.toString();
        } else if (value instanceof Float) {
            type = VALUE_TYPE_FLOAT;
            valueString = value.toString();
        }

        // An empty String also returns false, so an empty value cannot be stored through this
        // method.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(valueString)) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_KEY, key);
        contentValues.put(COLUMN_TYPE, type);
        contentValues.put(COLUMN_VALUE, valueString);
        // The query only decides between update and insert. The method returns true whatever
        // update or insert actually changed. Reads prefer suffixed rows, so a value written under
        // the bare key is returned only when no typed key.<env> or key.dev row exists.
        Cursor cursor = context.getContentResolver().query(targetUri, null, COLUMN_KEY + "=?", new String[]{key}, null);
        if (null != cursor && cursor.moveToFirst()) {//如果查找到，做更新操作
            context.getContentResolver().update(targetUri, contentValues, COLUMN_KEY + "=?", new String[]{key});
        } else {//如果未找到，直接插入一条
            context.getContentResolver().insert(targetUri, contentValues);
        }
        if (null != cursor) {
            cursor.close();
        }
        return true;
    }

    /**
     * 此处直接返回RMLObject对象
     *
     * @param context
     * @param fileNameInRmlFolder /RmlFolder下的相对路径，通常类似 xxx/xxx/xxx.ral
     * @return
     * @see com.minonix.rml.RMLObject
     */
    public static RMLObject getRml(Context context, String fileNameInRmlFolder) {
        // The relative path goes as the call's argument string, with no extras bundle; a null
        // bundle or a missing key gives null.
        Bundle bundle = context.getContentResolver().call(mFileUri, METHOD_GET_RML, fileNameInRmlFolder, null);
        if (null != bundle) {
            if (bundle.containsKey(KEY_RML)) {
                return (RMLObject) bundle.getSerializable(KEY_RML);
            }
        }
        return null;
    }

    /**
     * 获取文件文本内容，没有对文件大小做控制，所以，谨慎使用
     *
     * @param context
     * @param fileNameInFilesFolder 相对于files/下的路径，传入类似xxx/xxx/xxx.xx的相对路径
     * @return 文本内容
     */
    public static String getPlainFile(Context context, String fileNameInFilesFolder) {
        Bundle bundle = context.getContentResolver().call(mFileUri, METHOD_GET_PLAIN, fileNameInFilesFolder, null);
        if (null != bundle) {
            if (bundle.containsKey(KEY_PLAIN)) {
                return bundle.getString(KEY_PLAIN);
            }
        }
        return null;
    }

    public static Object getConfig(Context context, String key) {
        return getConfig(context, key, null);
    }

    public static Object getConfig(Context context, String key, Object defaultValue) {
        // Object.class accepts any parsed type, so the result may be a String, Boolean, Integer,
        // Long, Double, Float or byte[].
        return getConfigureWithClass(context, key, Object.class, defaultValue, mGlobalConfigUri);
    }

    public static int getConfigInt(Context context, String key) {
        return getConfigInt(context, key, 0);
    }

    public static int getConfigInt(Context context, String key, int defaultValue) {
        // A primitive default is boxed for the generic call, and the boxed result is unboxed on
        // return.
        return getConfigureWithClass(context, key, Integer.class, defaultValue, mGlobalConfigUri);
    }

    public static long getConfigLong(Context context, String key) {
        return getConfigLong(context, key, 0);
    }

    public static long getConfigLong(Context context, String key, long defaultValue) {
        return getConfigureWithClass(context, key, Long.class, defaultValue, mGlobalConfigUri);
    }

    public static float getConfigFloat(Context context, String key) {
        return getConfigFloat(context, key, 0);
    }

    public static float getConfigFloat(Context context, String key, float defaultValue) {
        return getConfigureWithClass(context, key, Float.class, defaultValue, mGlobalConfigUri);
    }

    public static String getConfigString(Context context, String key) {
        return getConfigString(context, key, null);
    }

    public static String getConfigString(Context context, String key, String defaultValue) {
        return getConfigureWithClass(context, key, String.class, defaultValue, mGlobalConfigUri);
    }

    public static byte[] getConfigureBytes(Context context, String key) {
        // No default: a missing, unparsable or non-bytes value returns null.
        return getConfigureWithClass(context, key, byte[].class, null, mGlobalConfigUri);
    }


    public static boolean getConfigBoolean(Context context, String key) {
        return getConfigBoolean(context, key, false);
    }

    public static boolean getConfigBoolean(Context context, String key, boolean defaultValue) {
        return getConfigureWithClass(context, key, Boolean.class, defaultValue, mGlobalConfigUri);
    }

    public static double getConfigDouble(Context context, String key) {
        return getConfigDouble(context, key, 0);
    }

    public static double getConfigDouble(Context context, String key, double defaultValue) {
        return getConfigureWithClass(context, key, Double.class, defaultValue, mGlobalConfigUri);
    }

    public static Object getStatus(Context context, String key) {
        return getStatus(context, key, null);
    }

    public static Object getStatus(Context context, String key, Object defaultValue) {
        return getConfigureWithClass(context, key, Object.class, defaultValue, mGlobalStatusUri);
    }

    public static int getStatusInt(Context context, String key) {
        return getStatusInt(context, key, 0);
    }

    public static int getStatusInt(Context context, String key, int defaultValue) {
        return getConfigureWithClass(context, key, Integer.class, defaultValue, mGlobalStatusUri);
    }

    public static long getStatusLong(Context context, String key) {
        return getStatusLong(context, key, 0);
    }

    public static long getStatusLong(Context context, String key, long defaultValue) {
        return getConfigureWithClass(context, key, Long.class, defaultValue, mGlobalStatusUri);
    }

    public static float getStatusloat(Context context, String key) {
        // Delegates to getStatusFloat with a default of 0.
        return getStatusFloat(context, key, 0);
    }

    public static float getStatusFloat(Context context, String key, float defaultValue) {
        return getConfigureWithClass(context, key, Float.class, defaultValue, mGlobalStatusUri);
    }

    public static String getStatusString(Context context, String key) {
        return getStatusString(context, key, null);
    }

    public static String getStatusString(Context context, String key, String defaultValue) {
        return getConfigureWithClass(context, key, String.class, defaultValue, mGlobalStatusUri);
    }

    public static boolean getStatusBoolean(Context context, String key) {
        return getStatusBoolean(context, key, false);
    }

    public static boolean getStatusBoolean(Context context, String key, boolean defaultValue) {
        return getConfigureWithClass(context, key, Boolean.class, defaultValue, mGlobalStatusUri);
    }

    public static double getStatusDouble(Context context, String key) {
        return getStatusDouble(context, key, 0);
    }

    public static double getStatusDouble(Context context, String key, double defaultValue) {
        return getConfigureWithClass(context, key, Double.class, defaultValue, mGlobalStatusUri);
    }

    public static byte[] getStatusBytes(Context context, String key) {
        // Same as getConfigureBytes, but reads the status table.
        return getConfigureWithClass(context, key, byte[].class, null, mGlobalStatusUri);
    }

}
