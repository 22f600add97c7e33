/*
 * Plain holders for a payload of an action plus data, where data is a TokenData carrying token,
 * mainctl and ch strings; each field is read and set through its getter and setter.
 */
package com.minonix.statistics.http.modle;

public class Data {

    public static class TokenData extends Data {
        String token;
        String mainctl;
        String ch;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMainctl() {
            return mainctl;
        }

        public void setMainctl(String mainctl) {
            this.mainctl = mainctl;
        }

        public String getCh() {
            return ch;
        }

        public void setCh(String ch) {
            this.ch = ch;
        }
    }

    public static class ActionData extends Data {
        private String action;
        private TokenData data;

        /**
         * Starts with an empty TokenData, so getData is non-null until setData replaces it.
         */
        public ActionData(String action) {
            this.action = action;
            data = new TokenData();
        }

        /**
         * Stores the given TokenData as it is, including null.
         */
        public ActionData(String action, TokenData data) {
            this.action = action;
            this.data = data;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public TokenData getData() {
            return data;
        }

        public void setData(TokenData data) {
            this.data = data;
        }
    }
}
