package com.cylalix.audio.agent.reflect;

import com.cylalix.audio.agent.model.AudioConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a driver's settings bean from a config: its String fields, in their order, take the
 * config's pn, manufacturer, model and flags.
 */
public class ReflectBinder {
    public static void bind(Object bean, AudioConfig config) {
        String[] values = config.values();
        int i = 0;
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers()) || i >= values.length) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, values[i++]);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
