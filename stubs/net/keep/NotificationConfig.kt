// Stand-in for the keep-alive SDK's notification settings type, which no registry serves.
package net.keep

class NotificationConfig
