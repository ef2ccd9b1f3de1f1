/*
 * Defines the NodeManagement gRPC contract: three unary calls, JoinCluster, RenewLease and
 * LeaveCluster, each taking its own request proto and answering with a NodeLeaseResponseProto.
 * Client code builds a callback, blocking or future stub over a Channel, and each stub method
 * opens a call using the shared method descriptor. Server code extends NodeManagementImplBase, and
 * bindService maps each method descriptor to a MethodHandlers instance whose integer id routes the
 * request to the matching override. Method and service descriptors are built lazily on first use
 * and cached in volatile static fields guarded by the class monitor, so all stubs and servers
 * share one instance per method.
 */
package orbit.shared.proto;

import shaded.google.common.util.concurrent.ListenableFuture;
import shaded.google.protobuf.Descriptors;
import shaded.grpc.BindableService;
import shaded.grpc.CallOptions;
import shaded.grpc.Channel;
import shaded.grpc.MethodDescriptor;
import shaded.grpc.ServerServiceDefinition;
import shaded.grpc.ServiceDescriptor;
import shaded.grpc.protobuf.ProtoFileDescriptorSupplier;
import shaded.grpc.protobuf.ProtoMethodDescriptorSupplier;
import shaded.grpc.protobuf.ProtoServiceDescriptorSupplier;
import shaded.grpc.protobuf.ProtoUtils;
import shaded.grpc.stub.AbstractAsyncStub;
import shaded.grpc.stub.AbstractBlockingStub;
import shaded.grpc.stub.AbstractFutureStub;
import shaded.grpc.stub.AbstractStub;
import shaded.grpc.stub.ClientCalls;
import shaded.grpc.stub.ServerCalls;
import shaded.grpc.stub.StreamObserver;
import shaded.grpc.stub.annotations.RpcMethod;

public final class NodeManagementGrpc {

    private NodeManagementGrpc() {}

    /**
     * Fully qualified service name; it prefixes every full method name and names the
     * ServiceDescriptor.
     */
    public static final String SERVICE_NAME = "orbit.shared.NodeManagement";

    /**
     * Cached JoinCluster descriptor, null until the getter below first runs. It is volatile so
     * that a thread reading it outside the lock sees a fully built object.
     */
    private static volatile MethodDescriptor<NodeManagementOuterClass.JoinClusterRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getJoinClusterMethod;

    @RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "JoinCluster",
            requestType = NodeManagementOuterClass.JoinClusterRequestProto.class,
            responseType = NodeManagementOuterClass.NodeLeaseResponseProto.class,
            methodType = MethodDescriptor.MethodType.UNARY)
    public static MethodDescriptor<NodeManagementOuterClass.JoinClusterRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getJoinClusterMethod() {
        // The local copy means the volatile field is read once on the fast path and written once
        // on the slow path.
        MethodDescriptor<NodeManagementOuterClass.JoinClusterRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto> getJoinClusterMethod;
        // First check without locking: once the descriptor exists, callers return it without
        // contending for the class monitor.
        if ((getJoinClusterMethod = NodeManagementGrpc.getJoinClusterMethod) == null) {
            synchronized (NodeManagementGrpc.class) {
                // Second check under the lock: if two threads both saw null, only the first one
                // builds, and the second reuses its result.
                if ((getJoinClusterMethod = NodeManagementGrpc.getJoinClusterMethod) == null) {
                    // The marshallers come from the default instances of the request and response
                    // protos, so they parse and serialize exactly those message types. The schema
                    // supplier lets reflection tools look up the matching protobuf method
                    // descriptor by name.
                    NodeManagementGrpc.getJoinClusterMethod = getJoinClusterMethod =
                            MethodDescriptor.<NodeManagementOuterClass.JoinClusterRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto>newBuilder()
                                    .setType(MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "JoinCluster"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.JoinClusterRequestProto.getDefaultInstance()))
                                    .setResponseMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.NodeLeaseResponseProto.getDefaultInstance()))
                                    .setSchemaDescriptor(new NodeManagementMethodDescriptorSupplier("JoinCluster"))
                                    .build();
                }
            }
        }
        return getJoinClusterMethod;
    }

    /**
     * Cached RenewLease descriptor, filled lazily with the same double-checked locking as
     * JoinCluster.
     */
    private static volatile MethodDescriptor<NodeManagementOuterClass.RenewNodeLeaseRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getRenewLeaseMethod;

    @RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "RenewLease",
            requestType = NodeManagementOuterClass.RenewNodeLeaseRequestProto.class,
            responseType = NodeManagementOuterClass.NodeLeaseResponseProto.class,
            methodType = MethodDescriptor.MethodType.UNARY)
    public static MethodDescriptor<NodeManagementOuterClass.RenewNodeLeaseRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getRenewLeaseMethod() {
        MethodDescriptor<NodeManagementOuterClass.RenewNodeLeaseRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto> getRenewLeaseMethod;
        // The same two-step null check as in getJoinClusterMethod, using the class monitor as the
        // lock.
        if ((getRenewLeaseMethod = NodeManagementGrpc.getRenewLeaseMethod) == null) {
            synchronized (NodeManagementGrpc.class) {
                if ((getRenewLeaseMethod = NodeManagementGrpc.getRenewLeaseMethod) == null) {
                    // It differs from JoinCluster only in its name and request type; the response
                    // type and response marshaller are shared.
                    NodeManagementGrpc.getRenewLeaseMethod = getRenewLeaseMethod =
                            MethodDescriptor.<NodeManagementOuterClass.RenewNodeLeaseRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto>newBuilder()
                                    .setType(MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "RenewLease"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.RenewNodeLeaseRequestProto.getDefaultInstance()))
                                    .setResponseMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.NodeLeaseResponseProto.getDefaultInstance()))
                                    .setSchemaDescriptor(new NodeManagementMethodDescriptorSupplier("RenewLease"))
                                    .build();
                }
            }
        }
        return getRenewLeaseMethod;
    }

    /**
     * Cached LeaveCluster descriptor, built lazily like the other two.
     */
    private static volatile MethodDescriptor<NodeManagementOuterClass.LeaveClusterRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getLeaveClusterMethod;

    @RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "LeaveCluster",
            requestType = NodeManagementOuterClass.LeaveClusterRequestProto.class,
            responseType = NodeManagementOuterClass.NodeLeaseResponseProto.class,
            methodType = MethodDescriptor.MethodType.UNARY)
    public static MethodDescriptor<NodeManagementOuterClass.LeaveClusterRequestProto,
            NodeManagementOuterClass.NodeLeaseResponseProto> getLeaveClusterMethod() {
        MethodDescriptor<NodeManagementOuterClass.LeaveClusterRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto> getLeaveClusterMethod;
        // The same lock-free fast path followed by a locked recheck, as for the other method
        // getters.
        if ((getLeaveClusterMethod = NodeManagementGrpc.getLeaveClusterMethod) == null) {
            synchronized (NodeManagementGrpc.class) {
                if ((getLeaveClusterMethod = NodeManagementGrpc.getLeaveClusterMethod) == null) {
                    // The method name given here must match both the annotation above and the name
                    // passed to the schema supplier, or reflection lookups will not find the
                    // method.
                    NodeManagementGrpc.getLeaveClusterMethod = getLeaveClusterMethod =
                            MethodDescriptor.<NodeManagementOuterClass.LeaveClusterRequestProto, NodeManagementOuterClass.NodeLeaseResponseProto>newBuilder()
                                    .setType(MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "LeaveCluster"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.LeaveClusterRequestProto.getDefaultInstance()))
                                    .setResponseMarshaller(ProtoUtils.marshaller(
                                            NodeManagementOuterClass.NodeLeaseResponseProto.getDefaultInstance()))
                                    .setSchemaDescriptor(new NodeManagementMethodDescriptorSupplier("LeaveCluster"))
                                    .build();
                }
            }
        }
        return getLeaveClusterMethod;
    }

    /**
     * Builds a callback-style stub. The anonymous factory lets the shared AbstractStub logic
     * create this concrete stub type for a given channel and call options.
     */
    public static NodeManagementStub newStub(Channel channel) {
        AbstractStub.StubFactory<NodeManagementStub> factory =
                new AbstractStub.StubFactory<NodeManagementStub>() {
                    @Override
                    public NodeManagementStub newStub(Channel channel, CallOptions callOptions) {
                        return new NodeManagementStub(channel, callOptions);
                    }
                };
        // The stub starts with default call options; later copies made through the AbstractStub
        // with-methods go through build.
        return NodeManagementStub.newStub(factory, channel);
    }

    /**
     * Builds a stub whose calls block the calling thread until the response arrives.
     */
    public static NodeManagementBlockingStub newBlockingStub(
            Channel channel) {
        AbstractStub.StubFactory<NodeManagementBlockingStub> factory =
                new AbstractStub.StubFactory<NodeManagementBlockingStub>() {
                    @Override
                    public NodeManagementBlockingStub newStub(Channel channel, CallOptions callOptions) {
                        return new NodeManagementBlockingStub(channel, callOptions);
                    }
                };
        return NodeManagementBlockingStub.newStub(factory, channel);
    }

    /**
     * Builds a stub whose calls return a ListenableFuture right away.
     */
    public static NodeManagementFutureStub newFutureStub(
            Channel channel) {
        AbstractStub.StubFactory<NodeManagementFutureStub> factory =
                new AbstractStub.StubFactory<NodeManagementFutureStub>() {
                    @Override
                    public NodeManagementFutureStub newStub(Channel channel, CallOptions callOptions) {
                        return new NodeManagementFutureStub(channel, callOptions);
                    }
                };
        return NodeManagementFutureStub.newStub(factory, channel);
    }

    /**
     * Server base class. Each default method answers with an unimplemented status, so a subclass
     * overrides only the calls it serves, and any it skips fail cleanly at the client.
     */
    public static abstract class NodeManagementImplBase implements BindableService {

        public void joinCluster(NodeManagementOuterClass.JoinClusterRequestProto request,
                                StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            // The descriptor is passed so that the error status names the method that was called.
            ServerCalls.asyncUnimplementedUnaryCall(getJoinClusterMethod(), responseObserver);
        }

        public void renewLease(NodeManagementOuterClass.RenewNodeLeaseRequestProto request,
                               StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(getRenewLeaseMethod(), responseObserver);
        }

        public void leaveCluster(NodeManagementOuterClass.LeaveClusterRequestProto request,
                                 StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(getLeaveClusterMethod(), responseObserver);
        }

        /**
         * Final so that the method-to-handler wiring cannot be changed. Each entry pairs a
         * descriptor with a MethodHandlers that holds this instance and a method id; an incoming
         * call is then dispatched by that id to the override above.
         */
        @Override public final ServerServiceDefinition bindService() {
            // getServiceDescriptor already lists the same three methods, and the methods added
            // here must match that list.
            return ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            getJoinClusterMethod(),
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            NodeManagementOuterClass.JoinClusterRequestProto,
                                            NodeManagementOuterClass.NodeLeaseResponseProto>(
                                            this, METHODID_JOIN_CLUSTER)))
                    .addMethod(
                            getRenewLeaseMethod(),
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            NodeManagementOuterClass.RenewNodeLeaseRequestProto,
                                            NodeManagementOuterClass.NodeLeaseResponseProto>(
                                            this, METHODID_RENEW_LEASE)))
                    .addMethod(
                            getLeaveClusterMethod(),
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            NodeManagementOuterClass.LeaveClusterRequestProto,
                                            NodeManagementOuterClass.NodeLeaseResponseProto>(
                                            this, METHODID_LEAVE_CLUSTER)))
                    .build();
        }
    }

    /**
     * Async stub: each call returns at once, and the result or error is delivered to the given
     * StreamObserver.
     */
    public static final class NodeManagementStub extends AbstractAsyncStub<NodeManagementStub> {
        private NodeManagementStub(
                Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Called by the AbstractStub copy methods to make a new stub with changed options; the
         * original stub is left as it was.
         */
        @Override
        protected NodeManagementStub build(
                Channel channel, CallOptions callOptions) {
            return new NodeManagementStub(channel, callOptions);
        }

        public void joinCluster(NodeManagementOuterClass.JoinClusterRequestProto request,
                                StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            // A new ClientCall is created per request from the channel, the cached descriptor and
            // this stub's options, and the request is sent as the single message.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getJoinClusterMethod(), getCallOptions()), request, responseObserver);
        }

        public void renewLease(NodeManagementOuterClass.RenewNodeLeaseRequestProto request,
                               StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getRenewLeaseMethod(), getCallOptions()), request, responseObserver);
        }

        public void leaveCluster(NodeManagementOuterClass.LeaveClusterRequestProto request,
                                 StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto> responseObserver) {
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getLeaveClusterMethod(), getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking stub: each method waits for the single response and returns it, and failures
     * surface as exceptions thrown from the call.
     */
    public static final class NodeManagementBlockingStub extends AbstractBlockingStub<NodeManagementBlockingStub> {
        private NodeManagementBlockingStub(
                Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected NodeManagementBlockingStub build(
                Channel channel, CallOptions callOptions) {
            return new NodeManagementBlockingStub(channel, callOptions);
        }

        public NodeManagementOuterClass.NodeLeaseResponseProto joinCluster(NodeManagementOuterClass.JoinClusterRequestProto request) {
            // This overload takes the channel rather than a ClientCall, so ClientCalls creates the
            // call itself and waits on its result.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), getJoinClusterMethod(), getCallOptions(), request);
        }

        public NodeManagementOuterClass.NodeLeaseResponseProto renewLease(NodeManagementOuterClass.RenewNodeLeaseRequestProto request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), getRenewLeaseMethod(), getCallOptions(), request);
        }

        public NodeManagementOuterClass.NodeLeaseResponseProto leaveCluster(NodeManagementOuterClass.LeaveClusterRequestProto request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), getLeaveClusterMethod(), getCallOptions(), request);
        }
    }

    /**
     * Future stub: each method starts the call and returns a ListenableFuture that completes with
     * the response or fails with the call's error.
     */
    public static final class NodeManagementFutureStub extends AbstractFutureStub<NodeManagementFutureStub> {
        private NodeManagementFutureStub(
                Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected NodeManagementFutureStub build(
                Channel channel, CallOptions callOptions) {
            return new NodeManagementFutureStub(channel, callOptions);
        }

        public ListenableFuture<NodeManagementOuterClass.NodeLeaseResponseProto> joinCluster(
                NodeManagementOuterClass.JoinClusterRequestProto request) {
            // Cancelling the returned future cancels the underlying call.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(getJoinClusterMethod(), getCallOptions()), request);
        }

        public ListenableFuture<NodeManagementOuterClass.NodeLeaseResponseProto> renewLease(
                NodeManagementOuterClass.RenewNodeLeaseRequestProto request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(getRenewLeaseMethod(), getCallOptions()), request);
        }

        public ListenableFuture<NodeManagementOuterClass.NodeLeaseResponseProto> leaveCluster(
                NodeManagementOuterClass.LeaveClusterRequestProto request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(getLeaveClusterMethod(), getCallOptions()), request);
        }
    }

    /**
     * Method ids link bindService to the switch in MethodHandlers; each id must be unique and must
     * appear in both places.
     */
    private static final int METHODID_JOIN_CLUSTER = 0;
    private static final int METHODID_RENEW_LEASE = 1;
    private static final int METHODID_LEAVE_CLUSTER = 2;

    /**
     * A single handler class for every method of the service; the methodId chosen at bind time
     * selects the target override. It implements all four call shapes, but bindService registers
     * it only through asyncUnaryCall.
     */
    private static final class MethodHandlers<Req, Resp> implements
            ServerCalls.UnaryMethod<Req, Resp>,
            ServerCalls.ServerStreamingMethod<Req, Resp>,
            ServerCalls.ClientStreamingMethod<Req, Resp>,
            ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final NodeManagementImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(NodeManagementImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * Unary entry point. The casts hold because bindService pairs each id with the descriptor
         * whose marshallers produce exactly that request type.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Req request, StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                case METHODID_JOIN_CLUSTER:
                    serviceImpl.joinCluster((NodeManagementOuterClass.JoinClusterRequestProto) request,
                            (StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto>) responseObserver);
                    break;
                case METHODID_RENEW_LEASE:
                    serviceImpl.renewLease((NodeManagementOuterClass.RenewNodeLeaseRequestProto) request,
                            (StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto>) responseObserver);
                    break;
                case METHODID_LEAVE_CLUSTER:
                    serviceImpl.leaveCluster((NodeManagementOuterClass.LeaveClusterRequestProto) request,
                            (StreamObserver<NodeManagementOuterClass.NodeLeaseResponseProto>) responseObserver);
                    break;
                // This is reached only if an id outside the three constants is used, which
                // bindService never does.
                default:
                    throw new AssertionError();
            }
        }

        /**
         * Entry point for client- and bidi-streaming calls. No method here streams, so every id
         * falls to default and throws.
         */
        @Override
        @SuppressWarnings("unchecked")
        public StreamObserver<Req> invoke(
                StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Shared base for the schema suppliers: it resolves the file descriptor from
     * NodeManagementOuterClass and the service within it by name.
     */
    private static abstract class NodeManagementBaseDescriptorSupplier
            implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
        NodeManagementBaseDescriptorSupplier() {}

        @Override
        public Descriptors.FileDescriptor getFileDescriptor() {
            return NodeManagementOuterClass.getDescriptor();
        }

        @Override
        public Descriptors.ServiceDescriptor getServiceDescriptor() {
            // The lookup name must match the service name in the proto file; findServiceByName
            // returns null when nothing matches.
            return getFileDescriptor().findServiceByName("NodeManagement");
        }
    }

    /**
     * Attached to the ServiceDescriptor as its schema and adds nothing to the base lookups.
     */
    private static final class NodeManagementFileDescriptorSupplier
            extends NodeManagementBaseDescriptorSupplier {
        NodeManagementFileDescriptorSupplier() {}
    }

    /**
     * Attached to each MethodDescriptor; it keeps the bare method name to find the matching
     * protobuf method in the service.
     */
    private static final class NodeManagementMethodDescriptorSupplier
            extends NodeManagementBaseDescriptorSupplier
            implements ProtoMethodDescriptorSupplier {
        private final String methodName;

        NodeManagementMethodDescriptorSupplier(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public Descriptors.MethodDescriptor getMethodDescriptor() {
            // The service descriptor is looked up again on each call rather than cached here.
            return getServiceDescriptor().findMethodByName(methodName);
        }
    }

    /**
     * Cached gRPC service descriptor, built lazily with the same double-checked locking as the
     * method descriptors.
     */
    private static volatile ServiceDescriptor serviceDescriptor;

    /**
     * Builds a descriptor that lists all three methods under SERVICE_NAME, and servers use it in
     * bindService.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (NodeManagementGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // Calling the method getters here re-enters the class monitor that this thread
                    // already holds, which Java allows, so the nested locks cannot deadlock. The
                    // descriptors added are the same cached instances the stubs use.
                    serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .setSchemaDescriptor(new NodeManagementFileDescriptorSupplier())
                            .addMethod(getJoinClusterMethod())
                            .addMethod(getRenewLeaseMethod())
                            .addMethod(getLeaveClusterMethod())
                            .build();
                }
            }
        }
        return result;
    }
}
