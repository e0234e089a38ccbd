/*
 * An example of the client library: drives a controller and logs into a
 * portal.  Run it against the built jar (both stand-ins will do):
 *   java -cp target/peltanor-client.jar examples/ClientExample.java CONTROLLER_URL PORTAL_URL USERNAME PASSWORD
 */
package examples;

import com.peltanor.controller.client.ControllerClient;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.database.ValidationResult;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;
import com.peltanor.portal.common.webservice.JavaHttpTransport;
import com.peltanor.portal.common.webservice.PortalClient;

import java.net.URL;

public class ClientExample
{
    public static void main(String[] args) throws Exception
    {
        // The four nulls leave the return address, licence, access key and secret key unset, in
        // the order ControllerClientTest passes them.
        ControllerClient controller = ControllerClient.forEndpoint(new URL(args[0]), null, null, null, null);
        System.out.println("controller answers ping: " + controller.ping());

        RepositoryCreationRequest request = RepositoryCreationRequest.createDemo6Example();
        // The id returned by sendRepositoryCreationRequest is passed straight back, because a
        // status can only be asked for by that id.
        RepositoryCreationStatus created =
            controller.getRepositoryCreationStatus(controller.sendRepositoryCreationRequest(request));
        System.out.println("repository: complete " + created.isComplete() + ", success " + created.isSuccess()
            + ", " + created.getStatusMessage());

        HeadlessControllerTestConfiguration config = new HeadlessControllerTestConfiguration();
        // The run reuses the creation request's test and repository names, so it targets the
        // repository just requested.
        config.setName(request.getTestName());
        // A run with an empty repository name is refused, so this must be set before
        // runTestConfiguration.
        config.setRepositoryName(request.getRepositoryName());
        System.out.println("test run accepted: " + controller.runTestConfiguration(config));
        System.out.println(controller.getStatus());

        // args[1] is the portal's base URL, and every portal call below goes through the
        // PortalServiceDatabase built on it.
        PortalServiceDatabase portal = PortalClient.create(new JavaHttpTransport(new URL(args[1])));
        System.out.println("portal login: " + portal.login(args[2], args[3]));
        // An empty byte array is sent as the licence, and the output shows whether the portal
        // judged it invalid and why.
        ValidationResult validation = portal.validateLicense(new byte[0]);
        System.out.println("licence invalid: " + validation._invalid + " (" + validation._reason + ")");
    }
}
