package app.feed.agent

/** Where a card's animated cover load stands. */
enum class CoverState { Init, Success, Fail }
