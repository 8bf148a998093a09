/*
 * Overrides setLabel and getLabel to use its own field, so LabeledItem's field keeps the
 * constructor value.
 */
package app.refresh.state

abstract class LabelItem: LabeledItem {

     private var label2: String

     constructor(label: String) : super(label) {
          this.label2 = label
     }

     override fun setLabel(label: String) {
          label2 = label
     }

     override fun getLabel(): String {
          return label2
     }
}
