/*
 * Reads and writes a java.util.Properties file and keeps it readable and writable by its owner
 * only. On Unix-like systems a new file is created with rw------- POSIX permissions. Elsewhere,
 * java.io.File flags remove access for others and grant read and write to the owner. Reading warns
 * if the existing permissions differ from that set. On an IO failure it prints the file's owner
 * and then rethrows.
 */
package com.hp.cmx.tokengeneration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.Set;

public class PropertiesFileHelper
{
    private File propsFile;
    /**
     * Symbolic POSIX form meaning owner read/write and nothing for group or others; used both when
     * creating and when checking the file.
     */
    private static String permissions = "rw-------";

    public PropertiesFileHelper(File file)
    {
        this.propsFile = file;
    }

    private static void checkFilePermissionsUnix(File propsFile)
    {
        Path path = Paths.get(propsFile.getAbsolutePath());
        // Called only when isUnix matched the lowercased os.name.
        PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
        PosixFileAttributes attributes = null;
        try
        {
            attributes = view.readAttributes();
            Set<PosixFilePermission> filepermissions = attributes.permissions();
            Set<PosixFilePermission> perms = PosixFilePermissions.fromString(permissions);
            // Compares exact sets, so any extra or missing bit, such as rw-r--r--, triggers the
            // warning; the permissions are never changed and the read goes ahead.
            if (!filepermissions.equals(perms))
            {
                System.err.println(
                        "Warning: The permisisons on the properties file too.properties have changed. " +
                                "To restore to default permissions, delete the file from home directory and re run the tool");
            }
        } catch (IOException e)
        {
            System.err.println("Warning: Could not read the permissons on the properties file");
        }

    }

    private static boolean isUnix(String os)
    {
        // Checked against the lowercased os.name: "linux" matches "nux" at index 2, "aix" matches
        // at any index, and "mac os x" matches nothing, so no permission check runs there.
        return (os.indexOf("nix") > 0 || os.indexOf("nux") > 0 || os.indexOf("aix") >= 0);
    }


    public void read(Properties prop) throws IOException
    {
        InputStream input = null;
        try
        {
            // A missing file leaves prop unchanged and raises nothing, so callers simply find no
            // tokens.
            if (propsFile.exists())
            {
                String os = System.getProperty("os.name").toLowerCase();
                if (isUnix(os)) checkFilePermissionsUnix(propsFile);

                input = new FileInputStream(propsFile);
                prop.load(input);
            }
        }
        catch (IOException ex)
        {
            String errmsg = "Could not read the contents from properties file " + ex.getMessage();
            System.err.println(errmsg);
            Path path = Paths.get(propsFile.getAbsolutePath());
            // If looking up the owner fails, that IOException is thrown instead of the original
            // one.
            FileOwnerAttributeView view = Files.getFileAttributeView(path, FileOwnerAttributeView.class);
            try
            {
                System.err.println("Owner of the properties file : " + view.getOwner().getName());
                System.err.println("Run the tool as owner");
            }
            catch (IOException e1)
            {
                throw e1;
            }
            throw ex;
        }
        catch (Exception e)
        {
            String errmsg = "Could not read the contents from properties file " + e.getMessage();
            System.err.println(errmsg);
            throw e;
        }
        finally
        {
            if (input  != null) input.close();
        }
    }

    public void write(Properties prop) throws IOException
    {
        OutputStream output = null;
        if (!propsFile.exists())
        {
            String os = System.getProperty("os.name").toLowerCase();
            if (isUnix(os))
            {
                Set<PosixFilePermission> perms = PosixFilePermissions.fromString(permissions);
                // Applies the permissions while creating the file; throws
                // FileAlreadyExistsException if the file appeared after the exists check.
                Files.createFile(Paths.get(propsFile.getAbsolutePath()), PosixFilePermissions.asFileAttribute(perms));
            }
            else if( propsFile.createNewFile() )
            {
                // Each false flag with ownerOnly=false clears the permission for everyone, and the
                // true flag with ownerOnly=true gives it back to the owner; reversing the order
                // would leave the owner without access.
                propsFile.setExecutable(false, false);
                propsFile.setReadable(false, false);
                propsFile.setReadable(true, true);
                propsFile.setWritable(false, false);
                propsFile.setWritable(true, true);
            }
        }

        try
        {

            // Opening truncates the file, so keys that are not in prop are lost;
            // writeToPropertiesFile passes only the two token keys.
            output = new FileOutputStream(this.propsFile);
            // With a null comment, store writes only its date comment line before the entries.
            prop.store(output, null);
        }
        finally
        {
            if (output != null) output.close();
        }
    }
}
