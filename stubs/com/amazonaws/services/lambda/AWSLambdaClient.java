// Stand-in for the AWS Lambda client (aws-android-sdk-lambda is not served): where the real client
// calls the cloud, this one hands the payload to the game-server stand-in in this process.
package com.amazonaws.services.lambda;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.util.ClientContext;
import com.amazonaws.regions.Region;

import gameserver.GameServer;

public class AWSLambdaClient {
    private final AWSCredentialsProvider credentialsProvider;
    private final ClientConfiguration configuration;
    private Region region;

    public AWSLambdaClient(AWSCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
        this.configuration = configuration;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** Invokes the named function with a JSON payload and returns its JSON answer. */
    public byte[] invoke(String functionName, byte[] payload, ClientContext clientContext) {
        if (!GameServer.FUNCTION_NAME.equals(functionName)) {
            throw new AmazonServiceException("Function not found: " + functionName);
        }
        return GameServer.invoke(clientContext.getContext(), payload);
    }
}
