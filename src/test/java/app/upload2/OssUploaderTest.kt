/*
 * Uploads a temporary file through OssUploader to a BackendServer and checks the returned address,
 * the bytes stored on the server, and the bytes fetched back over HTTP. OssUploader.reset runs
 * after the URL property is set and again at teardown, so the shared uploader made by getOrCreate
 * does not carry over between tests.
 */
package app.upload2

import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

/** An upload stores the file on the server stand-in and returns the address it is served at. */
@RunWith(RobolectricTestRunner::class)
class OssUploaderTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        OssUploader.reset()
    }

    @After
    fun tearDown() {
        OssUploader.reset()
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun uploadStoresTheFileAndReturnsItsAddress() {
        val file = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        val uploader = OssUploader.getOrCreate(RuntimeEnvironment.getApplication())

        val url = runBlocking { uploader.uploadFile(file.absolutePath) }

        // The address is the server URL, then /moss/upload/, then the temp file's own name.
        assertEquals("${server.url}/moss/upload/${file.name}", url)
        assertArrayEquals(file.readBytes(), server.storedFiles["/moss/upload/${file.name}"])
        // Fetching the returned URL shows that the server serves what it stored.
        assertArrayEquals(file.readBytes(), URL(url).readBytes())
    }
}
