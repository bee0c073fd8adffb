/*
 * Withdraw response carrying only a status code and message.
 */
package com.telririx.lib.bean;

public class WithdrawBean extends CommonBean {
}
