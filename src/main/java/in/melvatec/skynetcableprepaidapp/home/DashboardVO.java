/*
 * Serializable holder for eleven dashboard figures, all kept as strings, with a getter and setter
 * for each. It is Serializable so that DashboardModel can write lists of these objects into its
 * saved file.
 */
package in.melvatec.skynetcableprepaidapp.home;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Changing the fields
 * makes earlier saved files fail to deserialize, and DashboardModel then logs the error and starts
 * with an empty map.
 */
public class DashboardVO implements Serializable {

    /**
     * The fields are public, so they can be read or set directly as well as through the accessors,
     * and any of them may be null.
     */
    public String accountscredit;

    public String accountsdebit;

    public String accountbalance;

    public String stbactive;

    public String stbdeactive;

    public String stbtotal;

    public String expiryfivedays;

    public String expirythreedays;

    public String expirytoday;

    public String todayrecharge;

    public String todayrefund;

    public String getAccountscredit() {
        return accountscredit;
    }

    public void setAccountscredit(String accountscredit) {
        this.accountscredit = accountscredit;
    }

    public String getAccountsdebit() {
        return accountsdebit;
    }

    public void setAccountsdebit(String accountsdebit) {
        this.accountsdebit = accountsdebit;
    }

    public String getAccountbalance() {
        return accountbalance;
    }

    public void setAccountbalance(String accountbalance) {
        this.accountbalance = accountbalance;
    }

    public String getStbactive() {
        return stbactive;
    }

    public void setStbactive(String stbactive) {
        this.stbactive = stbactive;
    }

    public String getStbdeactive() {
        return stbdeactive;
    }

    public void setStbdeactive(String stbdeactive) {
        this.stbdeactive = stbdeactive;
    }

    public String getStbtotal() {
        return stbtotal;
    }

    public void setStbtotal(String stbtotal) {
        this.stbtotal = stbtotal;
    }

    public String getExpiryfivedays() {
        return expiryfivedays;
    }

    public void setExpiryfivedays(String expiryfivedays) {
        this.expiryfivedays = expiryfivedays;
    }

    public String getExpirythreedays() {
        return expirythreedays;
    }

    public void setExpirythreedays(String expirythreedays) {
        this.expirythreedays = expirythreedays;
    }

    public String getExpirytoday() {
        return expirytoday;
    }

    public void setExpirytoday(String expirytoday) {
        this.expirytoday = expirytoday;
    }

    public String getTodayrecharge() {
        return todayrecharge;
    }

    public void setTodayrecharge(String todayrecharge) {
        this.todayrecharge = todayrecharge;
    }

    public String getTodayrefund() {
        return todayrefund;
    }

    public void setTodayrefund(String todayrefund) {
        this.todayrefund = todayrefund;
    }
}
