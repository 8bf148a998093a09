// Stands in for Compose's ui-tooling-preview library (the registry serves no version of it that
// fits the Compose 1.6 set here): the @Preview marker for the IDE's preview pane. It has no effect
// at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
@Repeatable
annotation class Preview(
    val name: String = "",
    val group: String = "",
    val widthDp: Int = -1,
    val heightDp: Int = -1,
    val showBackground: Boolean = false,
)
