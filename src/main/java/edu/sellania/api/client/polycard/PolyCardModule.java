/*
 * Builds read-only GET requests for three resources under /polycard/{guid}: the patron, their
 * balances and their transactions. Each accessor on the module returns a new inner group object.
 * The group's factory method creates a typed request bound to this module through
 * PolyCardModule.this, runs the inherited initialize on it and returns it without executing it.
 * The guid is held in an @Key field named like the path placeholder, and a chained setter can
 * replace it. The no-argument factories pass the literal "me".
 */
package edu.sellania.api.client.polycard;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import edu.sellania.api.client.SellaniaClient;
import edu.sellania.api.client.SellaniaClientRequest;

public class PolyCardModule extends SellaniaClient {
    /**
     * The four-argument form takes an explicit webservicesRoot, while the three-argument form
     * leaves the root to SellaniaClient.
     */
    public PolyCardModule(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer, final String webservicesRoot) {
        super(httpTransport, jsonFactory, httpRequestInitializer, webservicesRoot);
    }

    public PolyCardModule(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer) {
        super(httpTransport, jsonFactory, httpRequestInitializer);
    }

    /**
     * Each of these three accessors builds a new group object, and the groups keep no fields of
     * their own, so a caller may hold one for reuse or discard it.
     */
    public Patron patron() {
        return new Patron();
    }

    public BalanceList balances() {
        return new BalanceList();
    }

    public TransactionList transaction() {
        return new TransactionList();
    }

    /**
     * The model result type is written in full because this nested BalanceList hides the model
     * class of the same name. The nested name List also hides java.util.List here, so that type
     * must be written in full inside this module.
     */
    public class BalanceList {
        /**
         * Runs initialize on the new request before handing it out, so callers get it already set
         * up. The protected constructor keeps code outside the package and its subclasses from
         * skipping this step.
         */
        public List list(final String guid) {
            final List result = new List(guid);
            initialize(result);
            return result;
        }

        public List list() {
            // Passes the literal "me" as the guid.
            return list("me");
        }

        public class List extends SellaniaClientRequest<edu.sellania.api.client.polycard.model.BalanceList> {
            private static final String REST_PATH = "/polycard/{guid}/balances";
            /**
             * Named like the {guid} placeholder in REST_PATH. The request body passed to super is
             * null, so this field is the only per-request value the request carries.
             */
            @Key
            private String guid;

            protected List(final String guid) {
                super(PolyCardModule.this, "GET", REST_PATH, null, edu.sellania.api.client.polycard.model.BalanceList.class);
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            /**
             * Returns this so the call can be chained straight after list(...).
             */
            public List setGuid(final String guid) {
                this.guid = guid;
                return this;
            }
        }
    }

    public class TransactionList {
        public List list(final String guid) {
            final List result = new List(guid);
            initialize(result);
            return result;
        }

        public List list() {
            return list("me");
        }

        /**
         * The result type is fully qualified because this nested TransactionList shadows the model
         * class of the same name.
         */
        public class List extends SellaniaClientRequest<edu.sellania.api.client.polycard.model.TransactionList> {
            private static final String REST_PATH = "/polycard/{guid}/transactions";
            @Key
            private String guid;

            protected List(final String guid) {
                super(PolyCardModule.this, "GET", REST_PATH, null, edu.sellania.api.client.polycard.model.TransactionList.class);
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            public List setGuid(final String guid) {
                this.guid = guid;
                return this;
            }
        }
    }

    public class Patron {
        /**
         * Same pattern as the list factories above: construct, initialize, return unexecuted.
         */
        public Get get(final String guid) {
            final Get result = new Get(guid);
            initialize(result);
            return result;
        }

        public Get get() {
            return get("me");
        }

        public class Get extends SellaniaClientRequest<edu.sellania.api.client.polycard.model.Patron> {
            private static final String REST_PATH = "/polycard/{guid}/patron";
            @Key
            private String guid;

            protected Get(final String guid) {
                // Passes a null body and the fully qualified model Patron, because the nested
                // Patron group hides that class inside this module.
                super(PolyCardModule.this, "GET", REST_PATH, null, edu.sellania.api.client.polycard.model.Patron.class);
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            /**
             * Returns this so the call can be chained after get(...).
             */
            public Get setGuid(final String guid) {
                this.guid = guid;
                return this;
            }
        }
    }
}
