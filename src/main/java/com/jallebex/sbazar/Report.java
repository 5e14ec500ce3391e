/*
 * Adds bill fields, and a second set of employee fields, to those of Employee, all as strings with
 * getters and setters. The export tasks read the bill date, location, bill number, amount and type
 * from it.
 */
package com.jallebex.sbazar;

// A bill row, or an employee row with the fields it shares with Employee
public class Report extends Employee {
    /**
     * These sit beside the fields of Employee, so user_name and user_mobile are separate from the
     * inherited username and mobile. A caller must read the pair that the data was put into.
     */
    String billDate, locName, billNo, amount, billType, posNo, e_code1, user_name, user_mobile, user_credit_amt, customer_name;

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * The amount stays text, so the exports write it exactly as it was set, trailing zeros kept.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getPosNo() {
        return posNo;
    }

    public void setPosNo(String posNo) {
        this.posNo = posNo;
    }

    public String getE_code1() {
        return e_code1;
    }

    public void setE_code1(String e_code1) {
        this.e_code1 = e_code1;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_credit_amt() {
        return user_credit_amt;
    }

    public void setUser_credit_amt(String user_credit_amt) {
        this.user_credit_amt = user_credit_amt;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }
}
