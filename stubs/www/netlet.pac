// A user's proxy auto-config file for the port forwarder: the gateway on this machine through the proxy on port 3128.
function FindProxyForURL(url, host) {
    if (shExpMatch(host, "127.*") || host == "localhost")
        return "PROXY 127.0.0.1:3128";
    return "DIRECT";
}
