package app.config

/** What a module is started with when an activity it handles comes up (ActivityLifecycle.initialize). */
class ModuleConfig
