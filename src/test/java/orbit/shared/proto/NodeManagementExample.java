package orbit.shared.proto;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import orbit.shared.proto.NodeManagementOuterClass.JoinClusterRequestProto;
import orbit.shared.proto.NodeManagementOuterClass.LeaveClusterRequestProto;
import orbit.shared.proto.NodeManagementOuterClass.NodeLeaseResponseProto;
import orbit.shared.proto.NodeManagementOuterClass.RenewNodeLeaseRequestProto;
import shaded.grpc.ManagedChannel;
import shaded.grpc.ManagedChannelBuilder;
import shaded.grpc.Server;
import shaded.grpc.ServerBuilder;
import shaded.grpc.stub.StreamObserver;

/**
 * The caller's part of the library: a NodeManagement server on a free loopback port, and a client
 * that joins, renews and leaves for each node id given as an argument, one call through each stub
 * kind.
 */
public final class NodeManagementExample {

    /** How long a lease lasts from a join or a renewal. */
    static final long LEASE_MILLIS = 10_000;

    /** Grants a lease of LEASE_MILLIS from now on join and renew; leaving ends it now. */
    static final class LeaseService extends NodeManagementGrpc.NodeManagementImplBase {
        @Override
        public void joinCluster(JoinClusterRequestProto request,
                                StreamObserver<NodeLeaseResponseProto> responseObserver) {
            // A join at 1,000 ms gives a lease ending at 11,000 ms; renewLease computes the same
            // from the renewal time.
            answer(request.getNodeId(), System.currentTimeMillis() + LEASE_MILLIS, responseObserver);
        }

        @Override
        public void renewLease(RenewNodeLeaseRequestProto request,
                               StreamObserver<NodeLeaseResponseProto> responseObserver) {
            answer(request.getNodeId(), System.currentTimeMillis() + LEASE_MILLIS, responseObserver);
        }

        @Override
        public void leaveCluster(LeaveClusterRequestProto request,
                                 StreamObserver<NodeLeaseResponseProto> responseObserver) {
            // Answering with the current time as the expiry makes the lease end at once.
            answer(request.getNodeId(), System.currentTimeMillis(), responseObserver);
        }

        private static void answer(String nodeId, long expiresAt,
                                   StreamObserver<NodeLeaseResponseProto> responseObserver) {
            responseObserver.onNext(NodeLeaseResponseProto.newBuilder()
                    .setNodeId(nodeId).setExpiresAt(expiresAt).build());
            // A unary call takes exactly one reply and then completion; the client keeps waiting
            // until onCompleted arrives.
            responseObserver.onCompleted();
        }
    }

    /** An observer for the async stub that completes the given future with the reply or the error. */
    static <T> StreamObserver<T> completing(CompletableFuture<T> future) {
        return new StreamObserver<T>() {
            @Override public void onNext(T value) { future.complete(value); }
            @Override public void onError(Throwable t) { future.completeExceptionally(t); }
            // Nothing to do here, since the single reply has already completed the future in
            // onNext.
            @Override public void onCompleted() {}
        };
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port; openChannel reads the real one from the started
        // server.
        Server server = ServerBuilder.forPort(0).addService(new LeaseService()).build().start();
        ManagedChannel channel = openChannel(server);
        try {
            NodeManagementGrpc.NodeManagementBlockingStub blockingStub = NodeManagementGrpc.newBlockingStub(channel);
            NodeManagementGrpc.NodeManagementFutureStub futureStub = NodeManagementGrpc.newFutureStub(channel);
            NodeManagementGrpc.NodeManagementStub asyncStub = NodeManagementGrpc.newStub(channel);
            // With no arguments no call is made, and the server is started and shut down.
            for (String nodeId : args) {
                print("join", blockingStub.joinCluster(
                        JoinClusterRequestProto.newBuilder().setNodeId(nodeId).build()));
                print("renew", futureStub.renewLease(
                        RenewNodeLeaseRequestProto.newBuilder().setNodeId(nodeId).build()).get());
                CompletableFuture<NodeLeaseResponseProto> left = new CompletableFuture<>();
                asyncStub.leaveCluster(LeaveClusterRequestProto.newBuilder().setNodeId(nodeId).build(),
                        completing(left));
                // Waiting on the async reply keeps the join, renew and leave for each node in
                // order.
                print("leave", left.get());
            }
        } finally {
            // Runs even when a call throws, so the port and threads are released.
            shutDown(server, channel);
        }
    }

    /** A plaintext channel to the server's port on localhost. */
    static ManagedChannel openChannel(Server server) {
        // Plaintext because the server built by ServerBuilder.forPort has no TLS configured.
        return ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
    }

    static void shutDown(Server server, ManagedChannel channel) throws InterruptedException {
        // The channel is closed before the server; shutdownNow cancels in-flight calls, and each
        // wait is capped at 5 seconds with its result ignored.
        channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    private static void print(String call, NodeLeaseResponseProto lease) {
        System.out.println(call + ": node " + lease.getNodeId() + ", lease ends " + lease.getExpiresAt());
    }
}
