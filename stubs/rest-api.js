// Stand-in for the app's REST API (/services/api/rest/json/?method=..., a server that can't be had).
// It keeps its data in memory, loaded at start from a JSON file (default: rest-api.json beside it),
// and answers by path and query for any host. The API answers over https only, on tls-port with the
// certificate key.pem/cert.pem, where the https relay (instagram-api.js) tunnels the app's https
// requests. api_key is not checked; auth_token names the signed-in user.
// It also stands in for the app's web hosts' images (polar.png, the users' icons, noicon.jpg), on both
// ports: the app's JVM sends its http requests to port as its proxy (http.proxyHost/http.proxyPort). Any
// other path whose file name is in rest-api-media/ beside it gets that plain placeholder file.
// Usage: node rest-api.js <port> <tls-port> <key.pem> <cert.pem> [data.json]
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const [port, tlsPort, keyFile, certFile, dataFile] = process.argv.slice(2);
const data = JSON.parse(fs.readFileSync(dataFile || path.join(__dirname, 'rest-api.json'), 'utf8'));
const tokens = new Map();
let clock = Math.max(0, ...data.likes.map(l => l.time), ...data.comments.map(c => c.time));

const user = guid => data.users.find(u => u.guid === guid);
const follows = (follower, followed) => data.follows.some(f => f.follower === follower && f.followed === followed);
const ownerRow = (u, me) => ({
  owner_guid: u.guid, owner_username: u.username, owner_icon: u.icon, owner_description: u.description,
  isFriend: String(follows(me, u.guid)),
});

const methods = {
  'auth.gettoken'(p) {
    const u = data.users.find(x => x.username === p.username && x.password === p.password);
    if (!u) throw new Error('Invalid username or password');
    const token = crypto.randomBytes(16).toString('hex');
    tokens.set(token, u.guid);
    return { auth_token: token, user_guid: u.guid };
  },
  'members.search_members'(p, me) {
    const s = (p.search_str || '').toLowerCase();
    return {
      entities: data.users.filter(u => u.username.toLowerCase().includes(s)).map(u => ({
        guid: u.guid, username: u.username, isFriend: String(follows(me, u.guid)),
        icon_urls: { medium: u.icon }, profile_fields: { description: u.description },
      })),
    };
  },
  'user.friend.get_friends'(p, me) {
    return data.follows.filter(f => f.follower === p.entity_guid).map(f => ownerRow(user(f.followed), me));
  },
  'user.friend.get_friends_of'(p, me) {
    return data.follows.filter(f => f.followed === p.entity_guid).map(f => ownerRow(user(f.follower), me));
  },
  'user.friend.add'(p, me) {
    const changed = !!user(p.friend_guid) && p.friend_guid !== me && !follows(me, p.friend_guid);
    if (changed) data.follows.push({ follower: me, followed: p.friend_guid });
    return { friend_guid: p.friend_guid, success: String(changed) };
  },
  'user.friend.remove'(p, me) {
    const before = data.follows.length;
    data.follows = data.follows.filter(f => !(f.follower === me && f.followed === p.friend_guid));
    return { friend_guid: p.friend_guid, success: String(data.follows.length < before) };
  },
  'user.friend.get_notifications'(p, me) {
    const owned = new Set(data.entities.filter(e => e.owner === p.entity_guid).map(e => e.guid));
    const events = [
      ...data.likes.map(l => ({ ...l, description: 'liked your post' })),
      ...data.comments.map(c => ({ ...c, description: 'commented: ' + c.text })),
    ].filter(e => owned.has(e.entity) && e.user !== p.entity_guid).sort((a, b) => b.time - a.time);
    return events.map(e => ({ entity_guid: e.entity, description: e.description, ...ownerRow(user(e.user), me) }));
  },
  'likes.getusers'(p, me) {
    return data.likes.filter(l => l.entity === p.entity_guid).map(l => ownerRow(user(l.user), me));
  },
  'entities.get_comments'(p, me) {
    return data.comments.filter(c => c.entity === p.entity_guid).sort((a, b) => a.time - b.time)
      .map(c => ({ description: c.text, container_guid: c.entity, ...ownerRow(user(c.user), me) }));
  },
  'likes.add_comment'(p, me) {
    if (!p.entity_guid || !p.comment_string) throw new Error('entity_guid and comment_string are required');
    data.comments.push({ entity: p.entity_guid, user: me, text: p.comment_string, time: ++clock });
    return { success: 'true' };
  },
};

function answer(res, code, body) {
  res.writeHead(code, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function serve(req, res) {
  let body = '';
  req.on('data', chunk => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const file = path.join(__dirname, 'rest-api-media', path.basename(url.pathname));
    if (/\.(png|jpg)$/.test(file) && fs.existsSync(file)) {
      res.writeHead(200, { 'Content-Type': file.endsWith('.jpg') ? 'image/jpeg' : 'image/png' });
      return res.end(fs.readFileSync(file));
    }
    if (url.pathname !== '/services/api/rest/json/') return answer(res, 404, { status: -1, message: 'Not found' });
    if (!req.socket.encrypted) return answer(res, 403, { status: -1, message: 'https required' });
    const p = Object.fromEntries([...url.searchParams, ...new URLSearchParams(body)]);
    const method = methods[p.method];
    if (!method) return answer(res, 200, { status: -1, message: 'Method call failed the API parameters' });
    const me = tokens.get(p.auth_token);
    if (p.method !== 'auth.gettoken' && !me) return answer(res, 200, { status: -20, message: 'pam_auth_usertoken:failed' });
    try {
      answer(res, 200, { status: 0, result: method(p, me) });
    } catch (e) {
      answer(res, 200, { status: -1, message: e.message });
    }
  });
}

http.createServer(serve).listen(Number(port), '127.0.0.1', () => console.log(`REST API stand-in on 127.0.0.1:${port}`));
https.createServer({ key: fs.readFileSync(keyFile), cert: fs.readFileSync(certFile) }, serve)
  .listen(Number(tlsPort), '127.0.0.1', () => console.log(`REST API stand-in https on 127.0.0.1:${tlsPort}`));
