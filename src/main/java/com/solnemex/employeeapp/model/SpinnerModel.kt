/*
 * Mutable holder for a selectable id-name pair; the empty constructor leaves all three fields
 * null.
 */
package com.solnemex.employeeapp.model

class SpinnerModel {
    var id: Long? = null
    var name: String? = null
    var isSelected: Boolean? = null

    constructor(id: Long?, name: String?, isSelected: Boolean?) {
        this.id = id
        this.name = name
        this.isSelected = isSelected
    }

    constructor()
}
