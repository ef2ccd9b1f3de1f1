/*
 * Runs the three NodeManagement calls against a real server on a loopback port, one call through
 * each stub kind, reusing the example's LeaseService, openChannel, completing and shutDown. One
 * server and channel are started before all tests and shut down after all of them, so the call
 * tests share them. The unimplemented test starts and stops its own bare server. The last test
 * checks that the generated gRPC service descriptor and the protobuf service descriptor agree
 * method by method, down to the message types.
 */
package orbit.shared.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import orbit.shared.proto.NodeManagementOuterClass.JoinClusterRequestProto;
import orbit.shared.proto.NodeManagementOuterClass.LeaveClusterRequestProto;
import orbit.shared.proto.NodeManagementOuterClass.NodeLeaseResponseProto;
import orbit.shared.proto.NodeManagementOuterClass.RenewNodeLeaseRequestProto;
import shaded.google.protobuf.Descriptors;
import shaded.google.protobuf.Message;
import shaded.grpc.BindableService;
import shaded.grpc.ManagedChannel;
import shaded.grpc.MethodDescriptor;
import shaded.grpc.Server;
import shaded.grpc.ServerBuilder;
import shaded.grpc.Status;
import shaded.grpc.StatusRuntimeException;
import shaded.grpc.protobuf.ProtoMethodDescriptorSupplier;

/** The three calls through a real server and channel on a loopback port, and the service schema. */
class NodeManagementGrpcTest {

    /**
     * Set in start before any test and closed in stop after all of them; the class-level hooks are
     * static, so these fields must be too.
     */
    private static Server server;
    private static ManagedChannel channel;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which openChannel then reads back from the
        // started server.
        server = ServerBuilder.forPort(0).addService(new NodeManagementExample.LeaseService()).build().start();
        channel = NodeManagementExample.openChannel(server);
    }

    @AfterAll
    static void stop() throws Exception {
        NodeManagementExample.shutDown(server, channel);
    }

    @Test
    void joinClusterThroughBlockingStub() {
        NodeLeaseResponseProto lease = NodeManagementGrpc.newBlockingStub(channel)
                .joinCluster(JoinClusterRequestProto.newBuilder().setNodeId("node-1").build());
        assertEquals("node-1", lease.getNodeId());
    }

    @Test
    void renewLeaseThroughFutureStub() throws Exception {
        NodeLeaseResponseProto lease = NodeManagementGrpc.newFutureStub(channel)
                .renewLease(RenewNodeLeaseRequestProto.newBuilder().setNodeId("node-2").build())
                .get(5, TimeUnit.SECONDS);
        assertEquals("node-2", lease.getNodeId());
    }

    @Test
    void leaveClusterThroughAsyncStub() throws Exception {
        CompletableFuture<NodeLeaseResponseProto> lease = new CompletableFuture<>();
        NodeManagementGrpc.newStub(channel).leaveCluster(
                LeaveClusterRequestProto.newBuilder().setNodeId("node-3").build(),
                NodeManagementExample.completing(lease));
        // The reply may arrive on another thread, so the test waits on the future with a time
        // limit; a lost reply then fails the test instead of hanging it.
        assertEquals("node-3", lease.get(5, TimeUnit.SECONDS).getNodeId());
    }

    @Test
    void callNotOverriddenFailsUnimplemented() throws Exception {
        // This anonymous subclass overrides nothing, so each call falls to the base class default,
        // which the assertion below shows answers with UNIMPLEMENTED.
        BindableService serveNothing = new NodeManagementGrpc.NodeManagementImplBase() {};
        Server bare = ServerBuilder.forPort(0).addService(serveNothing).build().start();
        ManagedChannel bareChannel = NodeManagementExample.openChannel(bare);
        try {
            StatusRuntimeException e = assertThrows(StatusRuntimeException.class,
                    () -> NodeManagementGrpc.newBlockingStub(bareChannel)
                            .joinCluster(JoinClusterRequestProto.newBuilder().setNodeId("node-4").build()));
            assertEquals(Status.Code.UNIMPLEMENTED, e.getStatus().getCode());
        } finally {
            // Stops the extra server and channel even when the assertion fails, so they don't
            // outlive this test.
            NodeManagementExample.shutDown(bare, bareChannel);
        }
    }

    @Test
    void everyMethodFindsItsProtoMethodWithTheSameTypes() {
        Descriptors.ServiceDescriptor service =
                NodeManagementOuterClass.getDescriptor().findServiceByName("NodeManagement");
        // Counts are compared first, since the loop only looks from the gRPC side to the proto
        // side and would miss an extra proto method.
        assertEquals(service.getMethods().size(), NodeManagementGrpc.getServiceDescriptor().getMethods().size());
        for (MethodDescriptor<?, ?> method : NodeManagementGrpc.getServiceDescriptor().getMethods()) {
            // The cast reaches the protobuf method that the generated method's schema descriptor
            // carries; any other schema descriptor type would fail here with ClassCastException.
            Descriptors.MethodDescriptor proto =
                    ((ProtoMethodDescriptorSupplier) method.getSchemaDescriptor()).getMethodDescriptor();
            assertEquals(service.findMethodByName(method.getBareMethodName()), proto);
            assertEquals(proto.getInputType(), typeOf(method.getRequestMarshaller()));
            assertEquals(proto.getOutputType(), typeOf(method.getResponseMarshaller()));
        }
    }

    /**
     * Reads the message type a marshaller handles from its prototype message; any marshaller that
     * isn't a PrototypeMarshaller with a Message prototype makes a cast throw.
     */
    private static Descriptors.Descriptor typeOf(MethodDescriptor.Marshaller<?> marshaller) {
        return ((Message) ((MethodDescriptor.PrototypeMarshaller<?>) marshaller).getMessagePrototype())
                .getDescriptorForType();
    }
}
