package backend;

/** The backend stand-in's calls for new, delivering and refund orders, goods of an order, verifying and moving orders on. */
class OrderCalls {
    static void register(Backend b) {
    }
}
