/*
 * Read-only logged-in user profile: session token, account number and type, employee flag,
 * environment int, nickname, phone, spreader code and union id, with getters only and nothing that
 * fills it in code.
 */
package com.renvovik.hui313.entity;

public class User {

    private String token;
    private String accountNo;
    private int accountType;
    private int empFlg;
    private int env;
    private String nickName;
    private String phone;
    private String spreaderCode;
    private String unionId;

    public String getToken() {
        return token;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getEmpFlg() {
        return empFlg;
    }

    public int getEnv() {
        return env;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSpreaderCode() {
        return spreaderCode;
    }

    public String getUnionId() {
        return unionId;
    }
}
