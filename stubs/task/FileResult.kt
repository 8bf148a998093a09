/*
 * Stand-in for the result of a finished file-retrieval task of the in-house diagnostic-log SDK
 * ("Blackbox"), which cannot be had here: where the uploaded file can be fetched.
 */
package task

class FileResult(val originFileUrl: String)
