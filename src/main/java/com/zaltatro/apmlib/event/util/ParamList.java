/*
 * Keeps an ordered list of key/value pairs and joins them as key1=v1&key2=v2. String values are
 * escaped so they cannot break that format. Keys, int and long values, and items passed to addItem
 * are stored as given.
 */
package com.zaltatro.apmlib.event.util;

import java.util.ArrayList;
import java.util.List;

public class ParamList {

    private List<Pair> items=null;

    public ParamList(){
        items= new ArrayList<Pair>();
    }

    /**
     * A null string value is skipped, while the int and long overloads always add a pair.
     */
    public void add(String key,String value){
        if(value!=null) {
            items.add(new Pair(key, escape(value)));
        }
    }

    public void addItem(Pair item){
        if(item!=null)
            items.add(item);
    }

    /**
     * Pair does not override equals, so only the same Pair instance is removed.
     */
    public void removeItem(Pair item){
        if(item!=null)
            items.remove(item);
    }

    public List<Pair> getItems(){
        return items;
    }

    public void add(String key,int value){
        items.add(new Pair(key, String.valueOf(value)));
    }

    public void add(String key,long value){
        items.add(new Pair(key, String.valueOf(value)));
    }

    public String join(){
        if(items!=null&&items.size()>0){
            StringBuilder sb=new StringBuilder();
            for(Pair item:items){
                sb.append(item.getKey())
                        .append("=")
                        .append(item.getValue())
                        .append("&");
            }
            // Drops the trailing '&'; for example pairs (a,1) and (b,x) give "a=1&b=x".
            return sb.substring(0,sb.length()-1);
        }
        return "";
    }

    public String toString(){
        return join();
    }

    /**
     * Turns '=', '&', CR and LF into spaces; for example "x=1&y" becomes "x 1 y".
     */
    private String escape(String str){
        String s= str.replace('=',' ');
        s=s.replace('&',' ');
        s=s.replace('\r',' ');
        s=s.replace('\n',' ');
        return s;
    }

    public boolean isEmpty(){
        if(items==null||items.size()==0){
            return true;
        }
        return false;
    }

    public static class Pair{
        private String key;
        private String value;
        public  Pair(String key,String value){
            this.key=key;
            this.value=value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
