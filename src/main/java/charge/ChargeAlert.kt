package charge

/** The server's answer whether to show a top-up prompt (GET /v1/api/charge/check_alert); no caller reads its fields yet. */
class ChargeAlert
