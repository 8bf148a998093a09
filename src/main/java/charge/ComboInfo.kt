package charge

/** The user's former plan (GET /v1/api/charge/combo/get_old_combo); no caller reads its fields yet. */
class ComboInfo
