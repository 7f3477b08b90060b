/*
 * Holds one contact parsed from a crisis XML resource: display title, url, shown phone number and
 * the number URI used for calls, set only in the constructor; any of them is null when its XML
 * element was absent.
 */
package edu.sellania.its.gateway.safety;

public class CrisisObject {
    private String title;
    
    private String url;
    
    private String number;
    
    private String numberUrl;
    
    public CrisisObject(String title, String url, String number, String numberUrl) {
        this.title = title;
        this.url = url;
        this.number = number;
        this.numberUrl = numberUrl;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getNumberUrl() {
        return numberUrl;
    }
}
