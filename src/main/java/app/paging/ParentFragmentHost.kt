package app.paging

/** Marks a parent fragment that sets its children's fragment results itself (FragmentResultDispatcher). */
interface ParentFragmentHost
