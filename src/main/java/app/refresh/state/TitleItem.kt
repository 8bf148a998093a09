/*
 * Overrides setLabel and getLabel to use the title field, so LabeledItem's field keeps the
 * constructor value.
 */
package app.refresh.state

abstract class TitleItem: LabeledItem {

     private var title: String

     constructor(title: String) : super(title) {
          this.title = title
     }

     override fun setLabel(label: String) {
          title = label
     }

     override fun getLabel(): String {
          return title
     }
}
