package annotations

/** Marks the constructor a custom view is inflated through. */
@Target(AnnotationTarget.CONSTRUCTOR)
annotation class ViewConstructorAnnotation
