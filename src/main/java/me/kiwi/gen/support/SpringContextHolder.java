/*
 * Keeps the ApplicationContext that Spring injects into this eagerly created bean in a static
 * field, so code outside Spring can look up beans and resolve messages for the current locale.
 * Bean lookups first check that the context is set. I18N returns the raw code on any failure.
 * destroy clears the field when the context shuts down.
 */
package me.kiwi.gen.support;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class SpringContextHolder implements ApplicationContextAware, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(SpringContextHolder.class);
    /**
     * State shared by all callers. setApplicationContext writes it and destroy sets it back to
     * null.
     */
    private static ApplicationContext ctx = null;

    /**
     * get bean by name from spring context
     */
    public static <T> T getBean(String name) {
        assertContextInjected();
        // Unchecked cast to the caller's type, so a wrong T fails with ClassCastException where
        // the result is used.
        return (T) ctx.getBean(name);
    }

    /**
     * i18n message for the current locale
     */
    public static String i18n(String key, Object... args) {
        return ctx.getMessage(key, args, LocaleContextHolder.getLocale());
    }

    /**
     * i18n message for the current locale, falls back to the code itself on failure
     */
    public static  String  I18N(String code,Object... args)  {
        try {
            MessageSource messageSource = getBean(MessageSource.class);
            return messageSource.getMessage(code,args, LocaleContextHolder.getLocale());
        } catch (Exception e) {
           log.warn(e.getMessage());
           // For example, I18N("user.name") with no matching message or no context returns
           // "user.name".
           return code;
        }
    }


    public static <T> T getBean(Class<T> requiredType) {
        assertContextInjected();
        return ctx.getBean(requiredType);
    }

    /**
     * check ApplicationContext has been injected
     */
    private static void assertContextInjected() {
        // Validate.validState throws IllegalStateException with this text when the field is still
        // null.
        Validate.validState(ctx != null, "ctx attibute not injected,Please inject SpringContextHolder.");
    }

    /**
     * clear ApplicationContext
     */
    public void destroy() throws Exception {
        log.info("clean SpringContextHolder.ApplicationContext ..");
        ctx = null;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ctx = applicationContext;
    }
}
