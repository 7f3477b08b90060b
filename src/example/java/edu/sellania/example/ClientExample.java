/*
 * Signs in to the campus web services with the OAuth password grant, then prints what three
 * service clients read: the preferred name, enrolled terms, this term's classes, unread
 * notifications and PolyCard balances. The token request runs first, because the credential that
 * all the clients share is filled from its response. User, Notif and PolyCardModule are each built
 * from the same transport, JSON factory, credential and root URL. Each list or get call builds a
 * request that execute() sends and parses into a model object.
 */
package edu.sellania.example;

import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.Test;

import edu.sellania.api.client.notifications.Notif;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.api.client.oauth.SellaniaCredential;
import edu.sellania.api.client.oauth.SellaniaPasswordTokenRequest;
import edu.sellania.api.client.polycard.PolyCardModule;
import edu.sellania.api.client.polycard.model.Balance;
import edu.sellania.api.client.user.User;
import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.api.client.user.model.Name;

/**
 * The web-services client library's example (run by `mvn -q test -Pexample`, not by a plain test
 * run): signs in to the campus server stand-in as a student and prints what the library reads.
 */
public class ClientExample {

    /**
     * Root of every request: the token endpoint adds /oauth/token to it, while the password
     * request and each client are given it as is.
     */
    static final String WEB_SERVICES_ROOT = "https://webservices.campus.example";

    @Test
    public void run() throws Exception {
        // Must come first, since every execute() below goes over HTTP to the server this starts,
        // which reads its data folder from campus.data.
        Host.startServer();
        HttpTransport transport = new NetHttpTransport();
        JsonFactory json = new JacksonFactory();
        // The client id and secret go as HTTP Basic authentication on the password request and on
        // the credential's own token requests.
        BasicAuthentication client = new BasicAuthentication("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

        // Sign in with the user's password, then let a credential carry (and refresh) the tokens.
        SellaniaCredential credential = new SellaniaCredential.Builder(WEB_SERVICES_ROOT + "/oauth/token")
                .setTransport(transport).setJsonFactory(json).setClientAuthentication(client).build()
                .setFromTokenResponse(new SellaniaPasswordTokenRequest(transport, json, WEB_SERVICES_ROOT,
                        "student", "password1").setClientAuthentication(client).execute());

        User user = new User(transport, json, credential, WEB_SERVICES_ROOT);
        // A Name part may be null, and string concatenation then prints it as null.
        Name name = user.personalInformation().get().execute().getPreferredName();
        System.out.println("Signed in as " + name.getFirstName() + " " + name.getLastName());

        System.out.println("Terms:");
        for (EnrolledTerm term : user.enrollment().list().execute().getItems()) {
            System.out.println("  " + term.getTerm().getTermCode() + " " + term.getTerm().getTermSeason()
                    + " " + term.getTerm().getTermYear());
        }

        System.out.println("Classes this term:");
        for (EnrolledClass enrolled : user.classes().list("current").execute().getItems()) {
            System.out.println("  " + enrolled.getClassLabel() + " " + enrolled.getCourseCatalogDescription());
        }

        System.out.println("Unread notifications:");
        Notif notif = new Notif(transport, json, credential, WEB_SERVICES_ROOT);
        for (Notification notification : notif.notifications().list().execute().getItems()) {
            // Read notifications are dropped here, on the client side, by checking each item's
            // read flag.
            if (!notification.isRead()) {
                System.out.println("  " + notification.getMessage());
            }
        }

        System.out.println("PolyCard balances:");
        PolyCardModule polyCard = new PolyCardModule(transport, json, credential, WEB_SERVICES_ROOT);
        for (Balance balance : polyCard.balances().list().execute().getItems()) {
            System.out.println("  " + balance.getPlanName() + ": " + balance.getBalance());
        }
    }
}
