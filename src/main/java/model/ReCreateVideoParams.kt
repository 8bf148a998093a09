package model

import app.bean.AgentInfo

/** The page's request to create again from one of the user's works. */
data class ReCreateVideoParams(val creationInfo: AgentInfo? = null)
