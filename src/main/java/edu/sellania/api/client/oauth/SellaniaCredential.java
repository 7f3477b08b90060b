package edu.sellania.api.client.oauth;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.PemReader;
import com.google.api.client.util.Preconditions;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;

/**
 * Bearer-header credential that can refresh from a stored TokenRequest or a service-account JWT
 * assertion, as well as the usual refresh token.
 */
public class SellaniaCredential extends Credential {
  /** Maximum valid time for a JWT token in seconds (1 hour minus 10 seconds). */
  int JWT_MAX_VALID_TIME = 60 * 60 - 10;
  /**
   * Creates a credential from the given builder.
   *
   * @param builder credential builder
   */
  protected SellaniaCredential(Builder builder) {
      super(builder);
      // With no private key, neither the account id nor the user may be set. With a key, the id is
      // required and the user is optional.
      if (builder.serviceAccountPrivateKey == null) {
        Preconditions.checkArgument(builder.serviceAccountId == null
            && builder.serviceAccountUser == null);
      } else {
        this.serviceAccountId = Preconditions.checkNotNull(builder.serviceAccountId);
        this.serviceAccountPrivateKey = builder.serviceAccountPrivateKey;
        this.serviceAccountUser = builder.serviceAccountUser;
      }
  }

  /** Service account private key or <code>null</code> for none. */
  private PrivateKey serviceAccountPrivateKey;
  private String serviceAccountId;
  private String serviceAccountUser;
  
  /** TokenRequest used for acquiring an access_token */
  TokenRequest tokenRequest = null;
  
  public SellaniaCredential() {
    // Token server defaults to SellaniaOAuthConstants.TOKEN_SERVER_URL.
    this(new SellaniaCredential.Builder());
  }

  public SellaniaCredential(String tokenServerUrl) {
    this(new SellaniaCredential.Builder(tokenServerUrl));
  }
  
  /** 
   * TokenRequest information that SellaniaCredential can use to automatically acquire
   * access tokens
   * 
   * @param tokenRequest TokenRequest used to acquire an access token 
   * @return credential, for method chaining
   */
  public SellaniaCredential setFromTokenRequest(TokenRequest tokenRequest) {
    // Once this is non-null, it wins over both the JWT and refresh-token paths on every refresh.
    // Setting null brings those paths back.
    this.tokenRequest  = tokenRequest;
    return this;
  }
  
  @Override
  public SellaniaCredential setFromTokenResponse(TokenResponse tokenResponse) {
    return (SellaniaCredential) super.setFromTokenResponse(tokenResponse);
  }
  
  @Override
  protected TokenResponse executeRefreshToken() throws IOException {
    // Order matters: a stored TokenRequest first, then a JWT assertion if a private key was given,
    // otherwise the refresh-token grant from Credential.
    return 
        tokenRequest != null 
        ? tokenRequest.execute()
        : ( serviceAccountPrivateKey != null 
            ? executeJwtToken() : super.executeRefreshToken() );
  }
  
  /** 
   * Special JWT access_token refresh
   *
   * @return Token response
   */
  protected TokenResponse executeJwtToken() throws IOException {
    // prepare header
    JsonWebSignature.Header header = new JsonWebSignature.Header();
    header.setAlgorithm("RS256");
    header.setType("JWT");

    // prepare payload
    JsonWebToken.Payload payload = new JsonWebToken.Payload();
    // Times come from the credential's Clock. For example, 1700000000123 ms gives iat 1700000000
    // and exp 1700003590.
    long currentTime = getClock().currentTimeMillis();
    payload.setIssuer(serviceAccountId);
    // The audience is the same token server URL that the assertion is posted to.
    payload.setAudience(getTokenServerEncodedUrl());
    payload.setIssuedAtTimeSeconds(currentTime / 1000);
    payload.setExpirationTimeSeconds(currentTime / 1000 + JWT_MAX_VALID_TIME);
    // Null when no user is being impersonated.
    payload.setSubject(serviceAccountUser);

    // sign header and payload
    try {
      String assertion = JsonWebSignature.signUsingRsaSha256(
        serviceAccountPrivateKey, getJsonFactory(), header, payload);

      // make request
      TokenRequest request =
        new TokenRequest(getTransport(), getJsonFactory(),
            new GenericUrl(getTokenServerEncodedUrl()),
          "urn:ietf:params:oauth:grant-type:jwt-bearer");
      // The signed JWT travels in the "assertion" parameter together with the jwt-bearer grant
      // type.
      request.put("assertion", assertion);
      return request.execute();
    } catch (GeneralSecurityException exception) {
      // Signing failures are wrapped in IOException, the only checked exception that
      // executeRefreshToken declares, with the original as the cause.
      IOException e = new IOException();
      e.initCause(exception);
      throw e;
    }
  }
  
  public static class Builder extends Credential.Builder {

    String serviceAccountId;
    PrivateKey serviceAccountPrivateKey;
    String serviceAccountUser;
    
    public Builder() {
        // Token server defaults to SellaniaOAuthConstants.TOKEN_SERVER_URL; the one-argument
        // constructor replaces it.
        super(BearerToken.authorizationHeaderAccessMethod());
    		setTokenServerEncodedUrl(SellaniaOAuthConstants.TOKEN_SERVER_URL);
    }
    
    /**
     * @param tokenServerUrl Token server URL
     */
    public Builder(String tokenServerUrl) {
        super(BearerToken.authorizationHeaderAccessMethod());
        setTokenServerEncodedUrl(tokenServerUrl);
    }
    
    /** Builds a new instance of {@link SellaniaCredential}. */
    @Override
    public SellaniaCredential build() {
        return new SellaniaCredential(this);
    }

    /**
     * These overrides only narrow the return type so chained calls stay on this Builder.
     */
    @Override
    public Builder setTransport(HttpTransport transport) {
        return (Builder) super.setTransport(transport);
    }

    @Override
    public Builder setJsonFactory(JsonFactory jsonFactory) {
        return (Builder) super.setJsonFactory(jsonFactory);
    }

    @Override
    public Builder setRequestInitializer(HttpRequestInitializer requestInitializer) {
        return (Builder) super.setRequestInitializer(requestInitializer);
    }

    @Override
    public Builder addRefreshListener(CredentialRefreshListener refreshListener) {
        return (Builder) super.addRefreshListener(refreshListener);
    }

    @Override
    public Builder setRefreshListeners(Collection<CredentialRefreshListener> refreshListeners) {
        return (Builder) super.setRefreshListeners(refreshListeners);
    }

    @Override
    public Builder setTokenServerUrl(GenericUrl tokenServerUrl) {
        return (Builder) super.setTokenServerUrl(tokenServerUrl);
    }

    @Override
    public Builder setTokenServerEncodedUrl(String tokenServerEncodedUrl) {
        return (Builder) super.setTokenServerEncodedUrl(tokenServerEncodedUrl);
    }

    @Override
    public Builder setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
        return (Builder) super.setClientAuthentication(clientAuthentication);
    }

    /**
     * Sets the private key from a PEM file holding a PKCS8 key.
     *
     * @param privateKeyFile PEM file
     * @return this builder
     */
    public Builder setServiceAccountPrivateKeyFromPemFile(
    		File privateKeyFile) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // This check runs only with assertions enabled. Otherwise, a null file fails in FileReader
        // with NullPointerException.
        assert privateKeyFile != null;
        // Only the first PEM section is read, and the reader is closed afterwards. Its bytes must
        // be an unencrypted PKCS8 key.
        FileReader reader = new FileReader(privateKeyFile);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
        		PemReader.readFirstSectionAndClose(reader).getBase64DecodedBytes());
        // An RSA key is required, because executeJwtToken signs with RS256.
        KeyFactory kf = KeyFactory.getInstance("RSA");
        this.serviceAccountPrivateKey = kf.generatePrivate(keySpec);
        return this;
    }
    
    /**
     * Sets the private key.
     *
     * @param serviceAccountPrivateKey private key or {@code null} for none
     */
    public Builder setServiceAccountPrivateKey(PrivateKey serviceAccountPrivateKey) {
      this.serviceAccountPrivateKey = serviceAccountPrivateKey;
      return this;
    }
    
    /**
     * Sets the email address of the user the application is trying to impersonate in the service
     * account case or {@code null} for none.
     */
    public Builder setServiceAccountUser(String serviceAccountUser) {
      this.serviceAccountUser = serviceAccountUser;
      return this;
    }

    /**
     * Sets the service account identifier (typically an email address) or {@code null} for none.
     */
    public Builder setServiceAccountId(String serviceAccountIdEmail) {
      this.serviceAccountId = serviceAccountIdEmail;
      return this;
    }

  }
}
