/*
 * Holds a title, an integer icon and a description, each nullable and mutable, which the single
 * constructor sets together.
 */
package com.solnemex.employeeapp.model

class DashboardData {
    var title: String? = null
    var icon: Int? = null
    var description: String? = null

    constructor(title: String?, icon: Int?, description: String?) {
        this.title = title
        this.icon = icon
        this.description = description
    }
}
