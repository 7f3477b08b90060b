/*
 * Client for the user service under /user/v1/people/{guid}, grouping read-only GET requests for
 * personal information, term enrollment and enrolled classes. Each accessor returns a new inner
 * group. The group's factory methods build a request bound to this client via User.this, run the
 * inherited initialize on it and return it unexecuted. Path values such as guid, termCode and
 * classLabel live in @Key fields named after the placeholders in each REST_PATH, and chained
 * setters can replace them. Every overload without a guid passes the literal "me".
 */
package edu.sellania.api.client.user;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import edu.sellania.api.client.SellaniaClient;
import edu.sellania.api.client.SellaniaClientRequest;
import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.EnrolledClassList;
import edu.sellania.api.client.user.model.EnrolledTerm;
import edu.sellania.api.client.user.model.EnrolledTermList;

import java.io.IOException;

public class User extends SellaniaClient {
    public User(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer, final String webservicesRoot) {
        super(httpTransport, jsonFactory, httpRequestInitializer, webservicesRoot);
    }

    public User(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer) {
        super(httpTransport, jsonFactory, httpRequestInitializer);
    }

    /**
     * These three accessors create a new, stateless group on each call.
     */
    public PersonalInformation personalInformation() {
        return new PersonalInformation();
    }

    public Enrollment enrollment() {
        return new Enrollment();
    }

    public Classes classes() {
        return new Classes();
    }

    public class PersonalInformation {
        public Get get(final String guid) {
            final Get result = new Get(guid);
            initialize(result);
            return result;
        }

        public Get get() {
            return get("me");
        }

        /**
         * The model type is fully qualified because this nested PersonalInformation hides the
         * model class of the same name.
         */
        public class Get extends SellaniaClientRequest<edu.sellania.api.client.user.model.PersonalInformation> {
            private static final String REST_PATH = "/user/v1/people/{guid}/personalInfo";
            @Key
            private String guid;

            protected Get(final String guid) {
                super(User.this, "GET", REST_PATH, null, edu.sellania.api.client.user.model.PersonalInformation.class);
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            /**
             * Returns this so it can be chained after get(...).
             */
            public Get setGuid(final String guid) {
                this.guid = guid;
                return this;
            }
        }
    }

    public class Enrollment {
        public List list(final String guid) {
            final List result = new List(guid);
            initialize(result);
            return result;
        }

        /**
         * Declares IOException although list(String) declares none, so callers of this overload
         * must catch or rethrow it, unlike callers of the guid form.
         */
        public List list() throws IOException {
            return list("me");
        }

        /**
         * termCode comes first and guid last, the reverse of their order in REST_PATH; the
         * one-argument overload below fills guid with "me".
         */
        public Get get(final String termCode, final String guid) {
            final Get result = new Get(termCode, guid);
            initialize(result);
            return result;
        }

        public Get get(final String termCode) {
            return get(termCode, "me");
        }

        public class Get extends SellaniaClientRequest<EnrolledTerm> {
            private static final String REST_PATH = "/user/v1/people/{guid}/enrollment/{termCode}";

            @Key
            private String termCode;
            @Key
            private String guid;

            protected Get(final String termCode, final String guid) {
                super(User.this, "GET", REST_PATH, null, EnrolledTerm.class);
                this.termCode = termCode;
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            public Get setGuid(final String guid) {
                this.guid = guid;
                return this;
            }

            public String getTermCode() {
                return termCode;
            }

            public Get setTermCode(final String termCode) {
                this.termCode = termCode;
                return this;
            }
        }

        /**
         * Shares the enrollment prefix with Get but has no {termCode}, so only guid is carried and
         * the result is EnrolledTermList. The name List hides java.util.List throughout User.
         */
        public class List extends SellaniaClientRequest<EnrolledTermList> {
            private static final String REST_PATH = "/user/v1/people/{guid}/enrollment";

            @Key
            private String guid;

            protected List(final String guid) {
                super(User.this, "GET", REST_PATH, null, EnrolledTermList.class);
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

    public class Classes {
        /**
         * Both overloads need a termCode; only guid has a default.
         */
        public List list(final String termCode, final String guid) {
            final List result = new List(termCode, guid);
            initialize(result);
            return result;
        }

        public List list(final String termCode) {
            return list(termCode, "me");
        }

        /**
         * Argument order is termCode, classLabel, guid. Swapping termCode and classLabel still
         * compiles because all three are String, but the values then land in the wrong path
         * segments.
         */
        public Get get(final String termCode, final String classLabel, final String guid) {
            final Get result = new Get(termCode, classLabel, guid);
            initialize(result);
            return result;
        }

        public Get get(final String termCode, final String classLabel) {
            return get(termCode, classLabel, "me");
        }

        public class Get extends SellaniaClientRequest<EnrolledClass> {
            private static final String REST_PATH = "/user/v1/people/{guid}/enrollment/{termCode}/classes/{classLabel}";

            @Key
            private String termCode;
            @Key
            private String guid;
            @Key
            private String classLabel;

            protected Get(final String termCode, final String classLabel, final String guid) {
                super(User.this, "GET", REST_PATH, null, EnrolledClass.class);
                this.termCode = termCode;
                this.guid = guid;
                this.classLabel = classLabel;
            }

            public String getGuid() {
                return guid;
            }

            public Get setGuid(final String guid) {
                this.guid = guid;
                return this;
            }

            public String getTermCode() {
                return termCode;
            }

            public Get setTermCode(final String termCode) {
                this.termCode = termCode;
                return this;
            }

            public String getClassLabel() {
                return classLabel;
            }

            public Get setClassLabel(final String classLabel) {
                this.classLabel = classLabel;
                return this;
            }
        }

        /**
         * Same path as Get without the trailing /{classLabel}, so only termCode and guid are
         * carried and the result is EnrolledClassList.
         */
        public class List extends SellaniaClientRequest<EnrolledClassList> {
            private static final String REST_PATH = "/user/v1/people/{guid}/enrollment/{termCode}/classes";

            @Key
            private String termCode;
            @Key
            private String guid;

            protected List(final String termCode, final String guid) {
                super(User.this, "GET", REST_PATH, null, EnrolledClassList.class);
                this.termCode = termCode;
                this.guid = guid;
            }

            public String getGuid() {
                return guid;
            }

            public List setGuid(final String guid) {
                this.guid = guid;
                return this;
            }

            public String getTermCode() {
                return termCode;
            }

            /**
             * Returns this for chaining, like the other setters on these request classes, whereas
             * the model classes' setters return void.
             */
            public List setTermCode(final String termCode) {
                this.termCode = termCode;
                return this;
            }
        }
    }
}
