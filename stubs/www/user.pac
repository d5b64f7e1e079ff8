// A user's own proxy auto-config file, for the local proxy's mode 4 (automatic).
function FindProxyForURL(url, host) {
    if (isPlainHostName(host) || shExpMatch(host, "127.*") || dnsDomainIs(host, ".local"))
        return "DIRECT";
    return "PROXY proxy.example:3128; DIRECT";
}
