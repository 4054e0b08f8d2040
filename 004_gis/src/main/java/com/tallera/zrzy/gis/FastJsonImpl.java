/*
 * Thin static wrapper over fastjson that parses JSON text into objects, lists or maps and turns
 * objects back into JSON. stringify replaces null values through NullValueFilter together with the
 * null-handling serializer features, while stringifyKeepNull writes map entries whose value is
 * null instead of leaving them out.
 */
package com.tallera.zrzy.gis;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FastJsonImpl {

	public static <T> T parse(String jsonStr, Class<T> clazz) {
		return JSON.parseObject(jsonStr, clazz);
	}

	public static <T> List<T> parseList(String jsonStr, Class<T> clazz) {
		return JSON.parseArray(jsonStr, clazz);
	}

	public static Map<String, Object> parseMap(String jsonStr) {
		// Raw Map.class is passed, so the map fastjson builds for a JSON object is returned
		// through an unchecked conversion.
		return FastJsonImpl.parse(jsonStr, Map.class);
	}

	public static String stringify(Object obj) {
		SerializerFeature[] serializerFeatureArray = {
				// 序列化时是否避免重复引用对象
				SerializerFeature.DisableCircularReferenceDetect,
				// 字符类型字段如果为 null,输出为 "", 而非 null
				SerializerFeature.WriteNullStringAsEmpty,
				// List 字段如果为 null,输出为[], 而非 null
				SerializerFeature.WriteNullListAsEmpty,
				// 布尔类型字段如果为 null,输出为 false,而非 null
				SerializerFeature.WriteNullBooleanAsFalse };

		return JSON.toJSONString(obj, NullValueFilter.INSTANCE, serializerFeatureArray);
	}

	public static String stringifyKeepNull(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
	}

	private static final class NullValueFilter implements ValueFilter {
		static final ValueFilter INSTANCE = new NullValueFilter();

		@Override
		public Object process(Object object, String name, Object value) {
			if (null == value) {
				// A null value is looked up as a field of that name on the owning object's class;
				// a name with no matching field gives "" here.
				Field field = ReflectUtil.getField(object.getClass(), name);
				if (null == field) {
					return "";
				} else {
					Type fieldType = field.getGenericType();
					// A field whose declared type equals List or Set gives the text "[]"; any
					// other declared type gives "".
					if (fieldType.equals(List.class) || fieldType.equals(Set.class))return "[]";else
					return "";
				}
			} else {
				return value;
			}
		}
	}
}
