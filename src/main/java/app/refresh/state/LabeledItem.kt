package app.refresh.state

abstract class LabeledItem : LoadState {
     private var label: String

     /**
      * The label starts as the constructor argument, which is also given to LoadState.
      */
     constructor(label: String) : super(label) {
          this.label = label
     }

     open fun setLabel(s: String) {
          label = s
     }
     override fun getLabel(): String {
          return label
     }
}
