package backend;

/** The backend stand-in's calls for store info, duty, store settings and the store picture. */
class StoreCalls {
    static void register(Backend b) {
    }
}
