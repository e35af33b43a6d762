package backend;

/** The backend stand-in's calls for account, bank card, withdrawals and cash log. */
class FinanceCalls {
    static void register(Backend b) {
    }
}
