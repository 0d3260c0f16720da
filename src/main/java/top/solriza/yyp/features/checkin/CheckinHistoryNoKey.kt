package top.solriza.yyp.features.checkin

// Default content type for history list items: none.
internal val CheckinHistoryNoKey = { _: Any -> null }
