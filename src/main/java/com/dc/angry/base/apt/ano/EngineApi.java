package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记向游戏暴露的接口。
 *
 * 使用 {@link #feature} 字段来进行分类。
 *
 * 对于已采用 {@link Deprecated} 注解的类，请相似的使用 {@link #description} 标注为什么要去掉此接口，
 * 使用 {@link #nameUsing} 指向新的接口。
 *
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface EngineApi {
    // Required on every use, since it has no default value.
    String description();

    // Groups exposed interfaces; unclassified ones fall under "其他".
    String feature() default "其他";

    // Empty means no replacement interface is named.
    String nameUsing() default "";
}
