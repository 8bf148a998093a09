/*
 * Kotlin opt-in marker at ERROR level: code that uses anything it marks does not compile unless it
 * opts in explicitly.
 */
package compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

/**
 * May be placed only on annotation classes, and it stays in bytecode without being visible to
 * reflection at runtime.
 */
@Documented
@java.lang.annotation.Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
@RequiresOptIn(
    level = RequiresOptIn.Level.ERROR
)
@SinceKotlin(
    version = "1.3"
)
public @interface Removed {
}
