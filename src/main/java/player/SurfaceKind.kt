package player

/** The kind of surface a player view renders into. */
enum class SurfaceKind {
    SurfaceView,
    TextureView,
}
