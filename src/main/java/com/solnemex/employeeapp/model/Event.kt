package com.solnemex.employeeapp.model

/**
 * Holds one event. Each constructor fills a different subset of fields, so date or to_date stays
 * null depending on which one built it.
 */
class Event {
    var date: String? = null
    var event_id: String? = null
    var event_time: String? = null
    var from_date: String? = null
    var description: String? = null
    var title: String? = null
    var time: String? = null
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0
    var to_date: String? = null

    constructor(
        date: String?,
        event_id: String?,
        event_time: String?,
        from_date: String?,
        description: String?,
        title: String?,
        time: String?,
        day: Int,
        month: Int,
        year: Int
    ) {
        this.date = date
        this.event_id = event_id
        this.event_time = event_time
        this.from_date = from_date
        this.description = description
        this.title = title
        this.time = time
        this.day = day
        this.month = month
        this.year = year
    }

    /**
     * Argument order differs from the first constructor: to_date comes second and event_time
     * sixth. The trailing extra keeps the two signatures apart, since both otherwise take seven
     * String? then three Int; its value is not stored.
     */
    constructor(
        event_id: String?,
        to_date: String?,
        from_date: String?,
        description: String?,
        title: String?,
        event_time: String?,
        time: String?,
        day: Int,
        month: Int,
        year: Int,
        extra: String
    ) {
        this.event_id = event_id
        this.to_date = to_date
        this.from_date = from_date
        this.description = description
        this.title = title
        this.event_time = event_time
        this.time = time
        this.day = day
        this.month = month
        this.year = year
    }
}
