// Stand-in for the OneDrive SDK's ChunkedUploadSessionDescriptor: what a chunked upload session is asked for.
package com.onedrive.sdk.extensions;

public class ChunkedUploadSessionDescriptor {
}
