package com.solnemex.employeeapp.model

/**
 * Holds at most five options, in fixed slots Option1 to Option5, each paired with OwnerOption and
 * TotalOwnerOption of the same number. NumberOfOptions and the totals are strings, so a caller
 * must parse them before comparing or adding. There is no no-argument constructor, so every field
 * must be supplied, even as null.
 */
class poll {
    var PollID: String? = null
    var Subject: String? = null
    var Question: String? = null
    var NumberOfOptions: String? = null
    var Option1: String? = null
    var Option2: String? = null
    var Option3: String? = null
    var Option4: String? = null
    var Option5: String? = null
    var CreatedByEmail: String? = null
    var UpdateDate: String? = null
    var end_date: String? = null
    var OwnerOption1: String? = null
    var OwnerOption2: String? = null
    var OwnerOption3: String? = null
    var OwnerOption4: String? = null
    var OwnerOption5: String? = null
    var TotalOwnerOption1: String? = null
    var TotalOwnerOption2: String? = null
    var TotalOwnerOption3: String? = null
    var TotalOwnerOption4: String? = null
    var TotalOwnerOption5: String? = null
    var OwnerName: String? = null

    /**
     * end_date is the last argument here, after OwnerName, though it is declared right after
     * UpdateDate; positional callers must follow this order.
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
        this.Subject = Subject
        this.Question = Question
        this.NumberOfOptions = NumberOfOptions
        this.Option1 = Option1
        this.Option2 = Option2
        this.Option3 = Option3
        this.Option4 = Option4
        this.Option5 = Option5
        this.CreatedByEmail = CreatedByEmail
        this.UpdateDate = UpdateDate
        this.end_date = end_date
        this.OwnerOption1 = OwnerOption1
        this.OwnerOption2 = OwnerOption2
        this.OwnerOption3 = OwnerOption3
        this.OwnerOption4 = OwnerOption4
        this.OwnerOption5 = OwnerOption5
        this.TotalOwnerOption1 = TotalOwnerOption1
        this.TotalOwnerOption2 = TotalOwnerOption2
        this.TotalOwnerOption3 = TotalOwnerOption3
        this.TotalOwnerOption4 = TotalOwnerOption4
        this.TotalOwnerOption5 = TotalOwnerOption5
        this.OwnerName = OwnerName
    }
}
