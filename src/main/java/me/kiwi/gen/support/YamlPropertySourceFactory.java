/*
 * Lets @PropertySource load a YAML file: YamlPropertiesFactoryBean flattens nested keys into
 * dotted names, so dql: table: list becomes dql.table.list, and the resulting Properties are
 * wrapped as a named source.
 */
package me.kiwi.gen.support;

import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * {@code @PropertySource} 读取yml文件
 */
public class YamlPropertySourceFactory implements PropertySourceFactory {

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource resource) {
        YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
        factory.setResources(resource.getResource());
        Properties props = factory.getObject();
        // When the annotation gives no name, the resource's file name is used, so gen.yml yields a
        // source named gen.yml.
        return new PropertiesPropertySource(name != null ? name : resource.getResource().getFilename(), props);
    }
}
