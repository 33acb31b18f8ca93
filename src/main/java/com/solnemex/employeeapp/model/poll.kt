/*
 * Holds one poll with up to five options, an owner field for each option and a total for each
 * option, all as nullable Strings. The single constructor takes every field. end_date comes last
 * in its parameters, though it is stored right after updateDate. Each value is copied straight
 * into its property without parsing or checks.
 */
package com.solnemex.employeeapp.model

class poll {
    var PollID: String? = null
    var subject: String? = null
    var question: String? = null
    /**
     * numberOfOptions is kept as text and is never compared with how many option fields are
     * non-null.
     */
    var numberOfOptions: String? = null
    var option1: String? = null
    var option2: String? = null
    var option3: String? = null
    var option4: String? = null
    var option5: String? = null
    var createdByEmail: String? = null
    var updateDate: String? = null
    var end_date: String? = null
    /**
     * Each ownerOptionN and totalOwnerOptionN field is set from the constructor argument of the
     * same number, so the option, owner and total groups line up by index 1 to 5.
     */
    var ownerOption1: String? = null
    var ownerOption2: String? = null
    var ownerOption3: String? = null
    var ownerOption4: String? = null
    var ownerOption5: String? = null
    var totalOwnerOption1: String? = null
    var totalOwnerOption2: String? = null
    var totalOwnerOption3: String? = null
    var totalOwnerOption4: String? = null
    var totalOwnerOption5: String? = null
    var OwnerName: String? = null

    /**
     * Most parameter names are capitalised while their properties are not, so Subject goes to
     * subject and Question goes to question. PollID and OwnerName keep their capitals.
     */
    constructor(
        PollID: String?,
        Subject: String?,
        Question: String?,
        NumberOfOptions: String?,
        Option1: String?,
        Option2: String?,
        Option3: String?,
        Option4: String?,
        Option5: String?,
        CreatedByEmail: String?,
        UpdateDate: String?,
        OwnerOption1: String?,
        OwnerOption2: String?,
        OwnerOption3: String?,
        OwnerOption4: String?,
        OwnerOption5: String?,
        TotalOwnerOption1: String?,
        TotalOwnerOption2: String?,
        TotalOwnerOption3: String?,
        TotalOwnerOption4: String?,
        TotalOwnerOption5: String?,
        OwnerName: String?,
        end_date: String?
    ) {
        this.PollID = PollID
        this.subject = Subject
        this.question = Question
        this.numberOfOptions = NumberOfOptions
        this.option1 = Option1
        this.option2 = Option2
        this.option3 = Option3
        this.option4 = Option4
        this.option5 = Option5
        this.createdByEmail = CreatedByEmail
        this.updateDate = UpdateDate
        this.end_date = end_date
        this.ownerOption1 = OwnerOption1
        this.ownerOption2 = OwnerOption2
        this.ownerOption3 = OwnerOption3
        this.ownerOption4 = OwnerOption4
        this.ownerOption5 = OwnerOption5
        this.totalOwnerOption1 = TotalOwnerOption1
        this.totalOwnerOption2 = TotalOwnerOption2
        this.totalOwnerOption3 = TotalOwnerOption3
        this.totalOwnerOption4 = TotalOwnerOption4
        this.totalOwnerOption5 = TotalOwnerOption5
        this.OwnerName = OwnerName
    }
}
