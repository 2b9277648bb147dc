// Stands in for the phone's own key store provider "AndroidKeyStore": a KeyStore of that type and
// its AES KeyGenerator (initialised with a KeyGenParameterSpec), over a plain in-memory JCE key
// store that lasts as long as the process.
package com.pelvelin.stubkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class StubKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** Entries of the phone's key store have no password; the backing store uses this one. */
    private static final char[] ENTRY_PASSWORD = NAME.toCharArray();
    /**
     * Held only for the life of the process and dropped when it ends, unlike the phone's own key
     * store, whose entries outlast restarts of the app.
     */
    private static KeyStore sStore;

    public StubKeyStoreProvider() {
        super(NAME, 1.0, "In-memory AndroidKeyStore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider unless this one is registered already. */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == StubKeyStoreProvider.class) {
            return;
        }
        Security.removeProvider(NAME);
        Security.addProvider(new StubKeyStoreProvider());
    }

    private static synchronized KeyStore store() throws KeyStoreException {
        if (sStore == null) {
            sStore = KeyStore.getInstance("PKCS12");
            try {
                sStore.load(null, null);
            } catch (IOException | GeneralSecurityException e) {
                throw new KeyStoreException(e);
            }
        }
        return sStore;
    }

    /** The key store: load takes no stream and keeps what earlier instances stored. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            if (stream != null) {
                throw new IOException(NAME + " loads from no stream");
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return store().getKey(alias, ENTRY_PASSWORD);
            } catch (KeyStoreException e) {
                throw new UnrecoverableKeyException(e.getMessage());
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            store().setKeyEntry(alias, key, ENTRY_PASSWORD, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not taken");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            store().setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            store().deleteEntry(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store().getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> store().getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> store().getCreationDate(alias));
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(() -> store().aliases());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> store().containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(() -> store().size());
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store().isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store().isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> store().getCertificateAlias(cert));
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException(NAME + " stores to no stream");
        }

        private interface StoreCall<T> {
            T run() throws KeyStoreException;
        }

        private static <T> T call(StoreCall<T> c) {
            try {
                return c.run();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** AES keys kept in the key store under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;
        private SecureRandom mRandom;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            }
            mSpec = (KeyGenParameterSpec) params;
            mRandom = random != null ? random : new SecureRandom();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (mSpec == null) {
                throw new IllegalStateException("not initialised");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // Only the spec's alias and key size are read. Its purposes, block modes, paddings
                // and user-authentication rules go unenforced, while the phone's key store refuses
                // any use of a key outside them.
                generator.init(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 128, mRandom);
                // A plain software AES key whose getEncoded gives its raw bytes, unlike keys of
                // the phone's key store, which give null there.
                SecretKey key = generator.generateKey();
                store().setKeyEntry(mSpec.getKeystoreAlias(), key, ENTRY_PASSWORD, null);
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
