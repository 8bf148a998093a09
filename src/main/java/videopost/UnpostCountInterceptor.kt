package videopost

import app.state.Interceptor2

/**
 * The post handler's interceptor for taking a video down. No file says what it counts: it keeps the
 * interceptor defaults, intercepting nothing and passing each result on unchanged.
 */
object UnpostCountInterceptor : Interceptor2<VideoPostState, VideoPostEvent>
