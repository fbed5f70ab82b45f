/*
 * Process-wide holder of the Twitter sign-in state. init builds a connection factory from the
 * consumer key pair and a repository backed by a local SQLite database, and every other method
 * reads those, so init must run first. TwitterWebOAuthActivity uses the exposed factory and
 * repository to store a connection, after which isConnected turns true. The posting and username
 * methods then take an API binding from the stored primary connection and cache it in mTwitter
 * until disconnect or another init clears it.
 */
package com.norrenia.fs.ui.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.Fragment;

import com.norrenia.fs.ui.util.NetworkUtil;

import org.springframework.core.io.Resource;
import org.springframework.security.crypto.encrypt.AndroidEncryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;
import org.springframework.social.twitter.api.StatusDetails;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * Manager class that connect to twitter.com
 */
public class TwitterSocialManager
{

    /**
     * Request code for the OAuth screen; SocialSharingActivity matches it in onActivityResult, so
     * it must differ from that class's 9000.
     */
    public static final int REQUEST_CODE = 2;
    /**
     * Created lazily by getInstance; it is not usable until init has run.
     */
    private static TwitterSocialManager sTwitterSocialManager;
    private SQLiteOpenHelper mRepositoryHelper;
    private ConnectionFactoryRegistry mConnectionFactoryRegistry;
    private ConnectionRepository mConnectionRepository;
    private Twitter mTwitter;

    public void init(Context aContext, String aConsumerToken, String aConsumerSecret)
    {
        // Initialize Twitter connection factory
        mConnectionFactoryRegistry = new ConnectionFactoryRegistry();
        mConnectionFactoryRegistry.addConnectionFactory(new TwitterConnectionFactory(aConsumerToken,
                                                                                aConsumerSecret));
        // Opens to access to a SQLite3 database on the Android device in which connection data can be stored and retrieved
        mRepositoryHelper = new SQLiteConnectionRepositoryHelper(aContext);
        TextEncryptor textEncryptor = AndroidEncryptors.noOpText();

        // Create connection repository
        mConnectionRepository = new SQLiteConnectionRepository(mRepositoryHelper,
                                                               mConnectionFactoryRegistry,
                                                               textEncryptor);
        // Dropping the cached binding makes the next call rebuild it from the repository.
        mTwitter = null;
    }

    /**
     * Returns whether user already connected to twitter
     * @return
     */
    public boolean isConnected()
    {
        // Each call queries the repository database for the primary connection.
        return mConnectionRepository.findPrimaryConnection(Twitter.class) != null;
    }

    /**
     * Disconnects
     */
    public void disconnect()
    {
        // Removes every stored connection of the Twitter provider and drops the cached binding, so
        // a later sign-in with another account is used by the next post.
        mConnectionRepository.removeConnections(getTwitterConnectionFactory().getProviderId());
        mTwitter = null;
    }

    public TwitterConnectionFactory getTwitterConnectionFactory()
    {
        // Returns the factory registered in init under the Twitter API type.
        return (TwitterConnectionFactory) mConnectionFactoryRegistry
                .getConnectionFactory(Twitter.class);
    }

    public void postMessage(String aMessage)
    {
        if (mTwitter == null)
        {
            // The API binding is cached on first use until init or disconnect. With no stored
            // connection this call throws a NullPointerException.
            mTwitter = mConnectionRepository.findPrimaryConnection(Twitter.class)
                    .getApi();
        }

        // Blocks on the network, so callers run it off the main thread, as getTwitterUserInfo does
        // for getUsername.
        mTwitter.timelineOperations().updateStatus(aMessage);
    }

    public void postMessage(String aMessage, Resource aPhoto)
    {
        if (mTwitter == null)
        {
            // Same lazy binding as the one-argument postMessage, including the failure when
            // nothing is stored.
            mTwitter = mConnectionRepository.findPrimaryConnection(Twitter.class)
                    .getApi();
        }

        mTwitter.timelineOperations().updateStatus(aMessage, aPhoto);
    }


    public void postMessage(String aMessage, Resource aPhoto, float aLatitude, float aLongitude)
    {
        if (mTwitter == null)
        {
            mTwitter = mConnectionRepository.findPrimaryConnection(Twitter.class)
                    .getApi();
        }

        StatusDetails statusDetails = new StatusDetails();
        // The location is marked for display, so the post carries the exact point given.
        statusDetails.setDisplayCoordinates(true);
        statusDetails.setLocation(aLatitude, aLongitude);
        mTwitter.timelineOperations().updateStatus(aMessage, aPhoto, statusDetails);
    }

    public String getUsername()
    {
        if (mTwitter == null)
        {
            mTwitter = mConnectionRepository.findPrimaryConnection(Twitter.class)
                    .getApi();
        }
        // A blocking network call that returns the signed-in account's screen name.
        return mTwitter.userOperations().getScreenName();
    }


    public ConnectionRepository getConnectionRepository()
    {
        return mConnectionRepository;
    }

    public static TwitterSocialManager getInstance()
    {
        if (sTwitterSocialManager == null)
        {
            // The instance is created here without init.
            sTwitterSocialManager = new TwitterSocialManager();
        }
        return sTwitterSocialManager;
    }

    public void displayTwitterAuthorization(Fragment aParent)
    {
        // When offline nothing starts, so no result and no callback follow.
        if (NetworkUtil.isOnline(aParent.getActivity()))
        {
            Intent intent = new Intent(aParent.getActivity(), TwitterWebOAuthActivity.class);
            // Started from the fragment, so the result is delivered to that fragment's
            // onActivityResult.
            aParent.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public void displayTwitterAuthorization(Activity aParent)
    {
        if (NetworkUtil.isOnline(aParent))
        {
            Intent intent = new Intent();
            intent.setClass(aParent, TwitterWebOAuthActivity.class);
            // The result returns to aParent with REQUEST_CODE, where SocialSharingActivity checks
            // for a stored connection.
            aParent.startActivityForResult(intent, REQUEST_CODE);
        }
    }

}
