package com.tg.baselib.log.network.gson;

/**
 * JSON to bean and back with the default Gson. Also serves under the name
 * com.tg.component.utils.GsonUtils (jsonToBean, toJson, beanToJson).
 */
public class GsonUtil {

    /**
     * Malformed JSON throws JsonSyntaxException; a null json gives null.
     */
    public static <T> T stringToBean(String json, Class<T> clazz) {
        return GsonFactory.getDefault().fromJson(json, clazz);
    }

    public static String beanToString(Object bean) {
        return GsonFactory.getDefault().toJson(bean);
    }

    /**
     * The alias methods keep the other names working, and all of them go through the same Gson.
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return stringToBean(json, clazz);
    }

    public static String toJson(Object bean) {
        return beanToString(bean);
    }

    public static String beanToJson(Object bean) {
        return beanToString(bean);
    }
}
