/*
 * Plain model holders. ActionData pairs an action name with a TokenData, which carries token,
 * mainctl and ch strings through getters and setters. Both extend the empty Data base, so either
 * can be passed where a Data is expected.
 */
package com.minonix.statistics.tmp.http.modle;

public class Data {
    public static class TokenData extends Data{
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

    public static class ActionData extends Data{

        private String action;
        private TokenData data;

        /**
         * Creates an empty TokenData, so getData returns a non-null object until setData replaces
         * it.
         */
        public ActionData(String action){
            this.action = action;
            this.data = new TokenData();
        }

        public ActionData(String action,TokenData data){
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
