/*
 * Turns a JavaBean into a map by walking the property descriptors that Spring's BeanWrapper
 * reports for it.
 */
package me.kiwi.gen.kit;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class Beans {

    /**
     * bean => map, 每个可读属性名 => 属性值(嵌套对象原样保留)
     */
    public static Map<String, Object> bean2map(Object bean) {
        BeanWrapper wrapper = new BeanWrapperImpl(bean);
        Map<String, Object> map = new HashMap<>();
        for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
            String name = pd.getName();
            // The getClass() accessor appears as a readable property named class, so it is
            // skipped; write-only properties have no getter and would fail in getPropertyValue.
            if (!"class".equals(name) && wrapper.isReadableProperty(name)) {
                map.put(name, wrapper.getPropertyValue(name));
            }
        }
        return map;
    }
}
